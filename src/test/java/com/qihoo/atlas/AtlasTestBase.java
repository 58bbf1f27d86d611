package com.qihoo.atlas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.atlas.activity.AtlasActivity;
import com.qihoo.atlas.utils.BaseUtil;
import com.sun.net.httpserver.HttpServer;

import imageservice.ImageService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Serves a folder of pictures (groups g1: a b c, g2: d e, g3: f; singles s1, s2) through the
 * image-service stand-in on 127.0.0.1, and starts the viewer the way the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AtlasTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File pics;
	protected File down;
	protected File cache;
	protected HttpServer server;
	protected String host;

	@Before
	public void startService() throws Exception {
		pics = tmp.newFolder("pics");
		String[] names = { "g1/a.jpg", "g1/b.jpg", "g1/c.png", "g2/d.jpg", "g2/e.jpg", "g3/f.jpg", "s1.png", "s2.jpg" };
		for (int i = 0; i < names.length; i++) {
			// Widths are 40 to 47 in name order, so each picture is told apart by its size: a is
			// 40 x 30, c is 42 x 30.
			picture(new File(pics, names[i]), 40 + i, 30);
		}
		// Port 0 lets the system pick a free port, and the real one is read back into host.
		server = ImageService.start(0, pics);
		host = "http://127.0.0.1:" + server.getAddress().getPort() + "/i?";
		down = new File(tmp.getRoot(), "down");
		cache = new File(tmp.getRoot(), "cache");
		BaseUtil.setDownloadPath(down.getPath());
		BaseUtil.setCachePath(cache.getPath());
		// A static that closing sets to 1. It is reset so one test's close cannot leak into the
		// next.
		AtlasActivity.Atlas_Result = 0;
	}

	@After
	public void stopService() {
		server.stop(0);
		// Proxy settings are JVM-wide, so they are cleared after every test.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Sends the fixed host of MixAdapter's group URLs to the stand-in. */
	protected void proxyToService() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	protected static void picture(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		String name = file.getName();
		// ImageIO names the format "jpeg", not "jpg", while png passes unchanged.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB),
				name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), file);
	}

	/** Starts MainActivity with the extras (name, value, ...) and returns what it opened. */
	protected static Intent start(String... extras) {
		Intent intent = new Intent();
		// Extras come as name/value pairs. An odd count throws on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Every start expects MainActivity to finish at once. The returned intent is null when it
		// opened nothing.
		assertTrue(main.isFinishing());
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the atlas that MainActivity starts for the extras and waits for its load. */
	protected static AtlasActivity open(String... extras) {
		final AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class, start(extras)).setup().get();
		await(() -> atlas.findViewById(R.id.loading_view).getVisibility() == View.GONE
				|| atlas.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
		// A further 200 ms lets the bars and texts of the shown page update after the loading view
		// goes.
		idle(200);
		return atlas;
	}

	protected static void await(BooleanSupplier done) {
		// Gives up after 10 s of real time and fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(10);
		}
	}

	protected static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The do-while idles at least once, even for 0 ms.
		do {
			// Each round advances the looper 20 ms but sleeps only 5 ms, so delayed posts run
			// faster than on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags a finger across view from x0 to x1, then lifts it. */
	protected static void drag(View view, float x0, float x1) {
		// the frames that a device draws, which end the pager's last smooth scroll
		view.computeScroll();
		view.computeScroll();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves 20 ms apart split the distance evenly: 250 to 50 gives 210, 170, 130, 90,
			// 50. Equal ends make a tap.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, 100, 0));
		// Leaves 300 ms for the pager to settle and for any load the drag set off.
		idle(300);
	}
}
