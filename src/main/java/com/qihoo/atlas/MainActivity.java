/*
 * Reads launch options from the intent extras and runs a semicolon-separated command list, or,
 * when there is none, just opens the viewer; the activity then finishes, so it serves as a
 * short-lived dispatcher. Commands run in the given order, so "init" placed before "start" applies
 * paths and cache sizes through BaseUtil before the viewer opens. The clear commands delete cache
 * or download directories recursively. Opening the viewer parses the URL parameters into an Atlas,
 * picks a load type, and passes both to AtlasActivity as extras. A caught exception is printed and
 * the activity still finishes.
 */
package com.qihoo.atlas;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.atlas.activity.AtlasActivity;
import com.qihoo.atlas.adapter.AtlasAdapter;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.utils.BaseUtil;
import com.qihoo.plugin.base.PluginActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * 
 * 新图--主类
 * 
 */
public class MainActivity extends PluginActivity {

	public static final String JSON_TYPE = "json";
	public static final String LOCAL_TYPE = "local";
	public static final String NET_TYPE = "net";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent param = getIntent();
			Bundle bundle = param.getExtras();
			String cmd_list = null;
			String load_type = null;
			String param_info = null;
			String data_info = null;
			String cache_path = null;
			String down_path = null;
			long cache_size = 0;
			Log.e("ImageView", "start 360 Image Viewer b!");
			if (bundle != null) {
				cmd_list = bundle.getString("CMD_TYPE");
				load_type = bundle.getString("LOAD_TYPE");
				param_info = bundle.getString("URL_PARAM");
				data_info = bundle.getString("RELATE_PARAM");
				cache_path = bundle.getString("CACHE_PATH");
				down_path = bundle.getString("LOAD_PATH");
				// The 2097152-byte default applies only when the extra is absent; with no bundle
				// at all cache_size stays 0, which initGlobal raises to 1048576.
				cache_size = bundle.getLong("CACHE_SIZE", 2097152L);
			}

			// Without a command list the viewer starts directly and initGlobal is not called, so
			// BaseUtil settings are left unchanged.
			if (TextUtils.isEmpty(cmd_list)) {
				startImageView(load_type, param_info, data_info);
			} else {
				String[] cmds = cmd_list.split(";");
				int size = cmds.length;
				// Empty entries from doubled or trailing separators are skipped, unknown names are
				// ignored, and a command listed twice runs twice.
				for (int i = 0; i < size; ++i) {
					String cmd = cmds[i];
					if (TextUtils.isEmpty(cmd)) {
						continue;
					}
					if (cmd.equals("init")) {
						initGlobal(down_path, cache_path, cache_size);
					} else if (cmd.equals("clear")) {
						clearAllCache();
					} else if (cmd.equals("clear_file")) {
						clearFileCache();
					} else if (cmd.equals("clear_image")) {
						clearImageCache();
					} else if (cmd.equals("clear_down")) {
						clearDownload();
					} else if (cmd.equals("start")) {
						startImageView(load_type, param_info, data_info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory; a null listing skips straight to deleting dir itself.
	 */
	private void deleteDir(File dir) {

		if (dir == null) {
			return;
		}

		File[] fileList;
		if (dir.isDirectory()) {
			fileList = dir.listFiles();

			if (fileList != null) {

				for (File file : fileList) {
					deleteDir(file);
				}
			}
		}
		dir.delete();
	}

	private void clearFileCache() {
		String path = BaseUtil.getFilePath();
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			deleteDir(file);
		}
	}

	private void clearImageCache() {
		String path = BaseUtil.getImagePath();
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			deleteDir(file);
		}
	}

	private void clearDownload() {
		String path = BaseUtil.getDownloadPath();
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			deleteDir(file);
		}
	}

	/**
	 * Downloads are not touched here; only "clear_down" removes them.
	 */
	private void clearAllCache() {
		clearFileCache();
		clearImageCache();
	}

	private void initGlobal(String down_path, String cache_path, long cache_size) {

		if (!TextUtils.isEmpty(down_path)) {
			BaseUtil.setDownloadPath(down_path);
		}

		if (!TextUtils.isEmpty(cache_path)) {
			BaseUtil.setCachePath(cache_path);
		}
		// Sizes under 102400 bytes become 1048576; the total is split 20% file cache and 80% image
		// cache, e.g. 2097152 gives 419430 and 1677721 after integer division.
		if (cache_size < 100 * 1024L) {
			cache_size = 1048576L;
		}

		BaseUtil.setFileCacheSize(cache_size * 2 / 10);
		BaseUtil.setImageCacheSize(cache_size * 8 / 10);
	}

	private void startImageView(String load_type, String urlInfo,
			String dataInfo) {
		Atlas news = new Atlas();
		Intent intent = new Intent(this, AtlasActivity.class);
		// If the URL parameters fail to parse, the activity finishes without launching the viewer.
		if (!news.paraseUrl(urlInfo)) {
			finish();
			return;
		}
		if (TextUtils.isEmpty(load_type)) {
			load_type = news.getKeyValue(AtlasAdapter.I_MODEL_TYPE);
		}

		// Fallback order is the explicit extra, then the model-type key from the parsed URL, then
		// JSON when dataInfo parses as a JSON object, otherwise net.
		if (TextUtils.isEmpty(load_type)) {
			try {
				new JSONObject(dataInfo);
				load_type = JSON_TYPE;
			} catch (Exception e) {
				load_type = NET_TYPE;
			}
		}

		// Matching ignores case; an unrecognised type is handled as net but sends "1.0.1" as the
		// data extra.
		if (load_type.toLowerCase().equals(NET_TYPE)) {
			news.paraseRelateUrl(dataInfo);
			intent.putExtra("type", NET_TYPE);
			intent.putExtra("data", "");
		} else if (load_type.toLowerCase().equals(JSON_TYPE)) {
			intent.putExtra("type", JSON_TYPE);
			intent.putExtra("data", dataInfo);
		} else if (load_type.toLowerCase().equals(LOCAL_TYPE)) {
			// local mode passes no type or data extras
		} else {
			news.paraseRelateUrl(dataInfo);
			intent.putExtra("type", NET_TYPE);
			intent.putExtra("data", "1.0.1");
		}

		intent.putExtra("news", news);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
