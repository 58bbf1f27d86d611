/*
 * Tests how MainActivity reacts to the host's extras: init sets the download and cache settings,
 * clear commands delete folders, and start picks the load type passed to AtlasActivity. The viewer
 * is then checked loading from the network, its file cache, handed-in JSON, or again after reload.
 */
package com.qihoo.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.qihoo.atlas.activity.AtlasActivity;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.utils.BaseUtil;

import java.io.File;

import org.junit.Test;

/** J1 init, J2 clear, J3 start, J4 net mode, J5 json mode, J10 reload. */
public class StartTest extends AtlasTestBase {

	@Test
	public void initSetsPathsAndSizesThatTheCachesUse() throws Exception {
		File image = new File(tmp.getRoot(), "c2/image");
		image.mkdirs();
		File old = new File(image, "old");
		// A 900 KiB file, 921600 bytes, with an early timestamp already exceeds the 838860-byte
		// image limit, so the next trim deletes it as the oldest.
		java.nio.file.Files.write(old.toPath(), new byte[900 * 1024]);
		old.setLastModified(1000);
		Intent intent = new Intent().putExtra("CMD_TYPE", "init;start").putExtra("CACHE_SIZE", 50 * 1024L)
				.putExtra("CACHE_PATH", image.getParent()).putExtra("LOAD_PATH", "/tmp/d2")
				.putExtra("URL_PARAM", host + "model=ALBUMADAPTER1&gid=g1");
		MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("/tmp/d2", BaseUtil.getDownloadPath());
		// Though 50 KiB was passed, the asserted limits are two and eight tenths of 1048576 bytes
		// for the file and image caches.
		assertEquals(1048576L * 2 / 10, BaseUtil.getFileCacheSize());
		assertEquals(1048576L * 8 / 10, BaseUtil.getImageCacheSize());
		Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		org.robolectric.Robolectric.buildActivity(AtlasActivity.class, next).setup();
		await(() -> !old.exists());
		assertEquals("the first two pages' pictures", 2, image.list().length);
		assertEquals(1, new File(image.getParent(), "file").list().length);
	}

	@Test
	public void clearCommandsDeleteTheirFolders() throws Exception {
		String[][] cases = { { "clear_file", "file" }, { "clear_image", "image" }, { "clear", "file image" },
				{ "clear_down", "down" } };
		for (String[] c : cases) {
			// Each case refills all three folders with a file, so an earlier case's deletion does
			// not affect it.
			File[] dirs = { new File(BaseUtil.getFilePath()), new File(BaseUtil.getImagePath()), down };
			String[] names = { "file", "image", "down" };
			for (File dir : dirs) {
				dir.mkdirs();
				new File(dir, "x").createNewFile();
			}
			assertNull(start("CMD_TYPE", c[0]));
			for (int i = 0; i < dirs.length; i++) {
				// A folder must be gone exactly when the case names it; clear removes file and
				// image but keeps down.
				assertEquals(c[0] + " " + names[i], !c[1].contains(names[i]), dirs[i].exists());
			}
		}
	}

	@Test
	public void startChoosesTheLoadType() {
		String model = host + "model=ALBUMADAPTER1&gid=g1";
		// A URL as RELATE_PARAM gives net mode with data 1.0.1 and stores the URL as the atlas's R
		// URL.
		Intent net = start("URL_PARAM", model, "RELATE_PARAM", host + "a=related");
		assertEquals("net", net.getStringExtra("type"));
		assertEquals("1.0.1", net.getStringExtra("data"));
		assertEquals(host + "a=related", ((Atlas) net.getSerializableExtra("news")).getRUrl());
		// JSON-like text gives json mode carrying it as data; text that is not JSON falls back to
		// net with empty data.
		Intent json = start("CMD_TYPE", "start", "URL_PARAM", host + "a=jsondetailbygid&id=g1", "RELATE_PARAM", "{}");
		assertEquals("json", json.getStringExtra("type"));
		assertEquals("{}", json.getStringExtra("data"));
		Intent plain = start("URL_PARAM", host + "a=jsondetailbygid&id=g1", "RELATE_PARAM", "not json");
		assertEquals("net", plain.getStringExtra("type"));
		assertEquals("", plain.getStringExtra("data"));
		// Local mode sets no type extra but still passes the atlas with its URL; an empty or
		// unparsable URL opens nothing.
		Intent local = start("LOAD_TYPE", "local", "URL_PARAM", model);
		assertNull(local.getStringExtra("type"));
		assertEquals(model, ((Atlas) local.getSerializableExtra("news")).getUrl());
		assertNull(start("URL_PARAM", ""));
		assertNull(start("URL_PARAM", "not a url"));
	}

	@Test
	public void netModeLoadsFromTheNetworkThenFromTheFileCache() {
		String url = host + "model=ALBUMADAPTER1&gid=g1";
		AtlasActivity atlas = open("LOAD_TYPE", "net", "URL_PARAM", url);
		assertEquals("a", text(atlas, R.id.title));
		assertTrue(text(atlas, R.id.summary).startsWith("a, 40 x 30, "));
		assertEquals("1/3", text(atlas, R.id.count1) + text(atlas, R.id.count2));
		// With the server stopped, the same URL still loads from the file cache, while the
		// never-fetched g2 shows reload.
		server.stop(0);
		atlas = open("LOAD_TYPE", "net", "URL_PARAM", url);
		assertEquals("a", text(atlas, R.id.title));
		atlas = open("LOAD_TYPE", "net", "URL_PARAM", host + "model=ALBUMADAPTER1&gid=g2");
		assertEquals(View.VISIBLE, atlas.findViewById(R.id.reload).getVisibility());
	}

	@Test
	public void jsonModeShowsTheJsonHandedIn() throws Exception {
		String url = host + "model=RESULTMODELADAPTER&id=g2";
		// The JSON is fetched before the server stops, so the viewer can only use what it is
		// handed.
		String json = new String(com.qihoo.atlas.task.GetAtlasDetailTask.get(url), "UTF-8");
		server.stop(0);
		AtlasActivity atlas = open("LOAD_TYPE", "json", "URL_PARAM", url, "RELATE_PARAM", json);
		assertEquals("d", text(atlas, R.id.title));
		assertEquals("1/2", text(atlas, R.id.count1) + text(atlas, R.id.count2));
		// Removing the first pic_height field still lets the atlas show.
		atlas = open("LOAD_TYPE", "json", "URL_PARAM", url, "RELATE_PARAM", json.replaceFirst("\"pic_height\":\"\\d+\",", ""));
		assertEquals("d", text(atlas, R.id.title));
	}

	@Test
	public void reloadFetchesAgain() throws Exception {
		// g9 does not exist yet, so the first load fails and reload shows.
		AtlasActivity atlas = open("LOAD_TYPE", "net", "URL_PARAM", host + "a=jsondetailbygid&id=g9");
		View reload = atlas.findViewById(R.id.reload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		picture(new File(pics, "g9/z.jpg"), 20, 20);
		reload.performClick();
		await(() -> "z".equals(text(atlas, R.id.title)));
		assertEquals(View.GONE, reload.getVisibility());
		assertTrue(atlas.findViewById(R.id.loading_view).getVisibility() == View.GONE);
	}
}
