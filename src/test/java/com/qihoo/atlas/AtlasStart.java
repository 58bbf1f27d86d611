/*
 * Runs MainActivity under Robolectric with intent extras taken from the extra.* system properties,
 * as the host would, and prints what follows. If it opened AtlasActivity, the main looper is
 * driven until the viewer finishes, hides its loading view or shows reload. Then the title,
 * counter, summary, page count and visible related titles are printed. Every path ends by printing
 * the download and cache folders with their file counts and cache limits.
 */
package com.qihoo.atlas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.atlas.activity.AtlasActivity;
import com.qihoo.atlas.utils.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The start: does the plug-in host's part. Each -Dextra.NAME=VALUE becomes an intent extra of
 * MainActivity (CACHE_SIZE as a long); what the viewer then shows is printed. Not a test:
 * mvn -q test -Dtest=AtlasStart -Dextra.CMD_TYPE='init;start' -Dextra.URL_PARAM=...
 */
@RunWith(RobolectricTestRunner.class)
public class AtlasStart {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent();
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("extra.")) {
				String value = System.getProperty(name);
				if (name.equals("extra.CACHE_SIZE")) {
					// Long.parseLong throws on a non-numeric value, which ends the run before
					// MainActivity starts.
					intent.putExtra("CACHE_SIZE", Long.parseLong(value));
				} else {
					// Drops the six-character "extra." prefix, so extra.URL_PARAM becomes the
					// URL_PARAM extra; every other value stays a string.
					intent.putExtra(name.substring(6), value);
				}
			}
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Null when MainActivity started no activity, for example after a command that only clears
		// folders.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next == null) {
			System.out.println("Nothing opened.");
			folders();
			return;
		}
		System.out.println("Opened AtlasActivity, type " + next.getStringExtra("type"));
		AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class, next).setup().get();
		long end = System.currentTimeMillis() + 20000;
		// Long.MAX_VALUE marks that the viewer has not settled yet; once it has, the loop runs
		// 2000 ms more so late work can still land, e.g. settling at 3 s ends the loop at 5 s
		// instead of the 20 s cap.
		long settled = Long.MAX_VALUE;
		while (System.currentTimeMillis() < Math.min(end, settled)) {
			// Advances the paused main looper by 50 ms to run posted work, while the real sleep
			// gives background loads time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			if (settled == Long.MAX_VALUE && (atlas.isFinishing() || atlas.findViewById(R.id.loading_view).getVisibility() == View.GONE
					|| atlas.findViewById(R.id.reload).getVisibility() == View.VISIBLE)) {
				settled = System.currentTimeMillis() + 2000;
			}
		}
		if (atlas.isFinishing()) {
			System.out.println("The viewer closed: " + ShadowToast.getTextOfLatestToast());
			folders();
			return;
		}
		if (atlas.findViewById(R.id.reload).getVisibility() == View.VISIBLE) {
			System.out.println("Load failed: the reload view shows.");
			folders();
			return;
		}
		com.qihoo.atlas.widget.TouchImagePager pager = atlas.findViewById(R.id.viewpager);
		System.out.println("Title: " + text(atlas, R.id.title));
		System.out.println("Counter: " + text(atlas, R.id.count1) + text(atlas, R.id.count2));
		System.out.println("Summary: " + text(atlas, R.id.summary));
		int pages = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		System.out.println("Pages: " + pages);
		if (pages > 0) {
			// Jumps without animation to the last page, the one where a view tagged "related" is
			// looked for.
			pager.setCurrentItem(pages - 1, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View related = pager.findViewWithTag("related");
		if (related != null) {
			int[] ids = { R.id.atlas_rec_txt0, R.id.atlas_rec_txt1, R.id.atlas_rec_txt2, R.id.atlas_rec_txt3,
					R.id.atlas_rec_txt4, R.id.atlas_rec_txt5, R.id.atlas_rec_txt6 };
			for (int id : ids) {
				// Only visible slots are printed, so unused related slots stay out of the output.
				if (related.findViewById(id).isShown()) {
					System.out.println("Related: " + ((TextView) related.findViewById(id)).getText());
				}
			}
		}
		folders();
	}

	private static void folders() {
		System.out.println("Download folder: " + BaseUtil.getDownloadPath() + " (" + count(BaseUtil.getDownloadPath()) + ")");
		System.out.println("File cache: " + BaseUtil.getFilePath() + " (" + count(BaseUtil.getFilePath())
				+ ", at most " + BaseUtil.getFileCacheSize() + " bytes)");
		System.out.println("Image cache: " + BaseUtil.getImagePath() + " (" + count(BaseUtil.getImagePath())
				+ ", at most " + BaseUtil.getImageCacheSize() + " bytes)");
	}

	private static String text(AtlasActivity atlas, int id) {
		return ((TextView) atlas.findViewById(id)).getText().toString();
	}

	private static String count(String path) {
		String[] files = new File(path).list();
		// list() is null when the folder does not exist or is not a directory.
		return files == null ? "absent" : files.length + " files";
	}
}
