/*
 * Tests downloading the shown picture, closing the viewer and the AtlasDialog. Download checks
 * cover the confirm dialog text, numbered names for repeated saves, the toast and the broadcast
 * event. They also cover the old download path, where the viewer broadcasts the image for the host
 * instead of saving it. Closing checks follow the static Atlas_Result and the result passed to a
 * parent atlas; dialog checks cover its buttons, content view and EventBus dismissal.
 */
package com.qihoo.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.atlas.activity.AtlasActivity;
import com.qihoo.atlas.activity.AtlasDialog;
import com.qihoo.atlas.utils.BaseUtil;
import com.qihoo.atlas.widget.TouchImagePager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11 download, J12 close, J13 the dialog. */
public class DownloadTest extends AtlasTestBase {

	private AtlasActivity shown(String... extras) {
		AtlasActivity atlas = open(extras);
		TouchImagePager pager = atlas.findViewById(R.id.viewpager);
		// open only waits for the loading view to go; the current page's picture arrives later,
		// and download needs it shown.
		await(() -> pager.getCurrentView().getDrawable() != null);
		return atlas;
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.textView_message)).getText().toString();
	}

	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Null when nothing was broadcast; otherwise the most recent intent.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	@Test
	public void downloadSavesTheShownPictureAndNumbersARepeat() throws Exception {
		AtlasActivity atlas = shown("LOAD_TYPE", "net", "URL_PARAM", host + "model=ALBUMADAPTER1&gid=g1");
		// The same picture saved three times gets a counter before its extension on each repeat.
		String[] saved = { "a.jpg", "a(1).jpg", "a(2).jpg" };
		for (String name : saved) {
			atlas.findViewById(R.id.download_img).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the first save asks with the file name and its size string; later ones ask
			// whether to download again.
			assertEquals(name.equals("a.jpg") ? atlas.getString(R.string.ensure_download, "a.jpg", "1K")
					: atlas.getString(R.string.ensure_redownload), message(dialog));
			dialog.findViewById(R.id.button_ensure).performClick();
			assertFalse(dialog.isShowing());
			assertTrue(name, new File(down, name).length() > 0);
			assertEquals(atlas.getString(R.string.img2sd_ok), ShadowToast.getTextOfLatestToast());
			Intent event = lastBroadcast();
			assertEquals(AtlasEventAPI.ACTION_DOWNLOADED, event.getAction());
			assertEquals(name, event.getStringExtra(AtlasEventAPI.EXTRA_NAME));
			assertEquals(1200L, event.getLongExtra(AtlasEventAPI.EXTRA_SIZE, 0));
		}
		// g1/h has no extension, and the JSON is rewritten to point at it, so its repeat is
		// numbered at the end as h(1).
		java.nio.file.Files.copy(new File(pics, "g1/a.jpg").toPath(), new File(pics, "g1/h").toPath());
		String url = host + "model=RESULTMODELADAPTER&id=g1";
		String json = new String(com.qihoo.atlas.task.GetAtlasDetailTask.get(url), "UTF-8").replace("a.jpg", "h");
		atlas = shown("LOAD_TYPE", "json", "URL_PARAM", url, "RELATE_PARAM", json);
		for (String name : new String[] { "h", "h(1)" }) {
			atlas.findViewById(R.id.download_img).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button_ensure).performClick();
			assertTrue(name, new File(down, name).length() > 0);
		}
	}

	@Test
	public void aNewHostWithTheOldPathDownloadsItself() {
		// A null download path leaves the default path, which isOldPath treats as old; in net
		// mode, clicking download then shows no dialog and only broadcasts the name and image URL
		// for the host to save.
		BaseUtil.setDownloadPath(null);
		String url = host + "model=ALBUMADAPTER1&gid=g1";
		AtlasActivity atlas = shown("LOAD_TYPE", "net", "URL_PARAM", url);
		atlas.findViewById(R.id.download_img).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		Intent event = lastBroadcast();
		assertEquals(AtlasEventAPI.ACTION_DOWNLOAD_IMAGE, event.getAction());
		assertEquals("a.jpg", event.getStringExtra(AtlasEventAPI.EXTRA_NAME));
		assertTrue(event.getStringExtra(AtlasEventAPI.EXTRA_URL).endsWith("/img/g1/a.jpg"));
		// Started with no LOAD_TYPE, the viewer shows its own confirm dialog even on the old path.
		org.robolectric.android.controller.ActivityController<AtlasActivity> old =
				Robolectric.buildActivity(AtlasActivity.class, start("URL_PARAM", url)).setup();
		TouchImagePager pager = old.get().findViewById(R.id.viewpager);
		await(() -> pager.getCurrentView() != null && pager.getCurrentView().getDrawable() != null);
		old.get().findViewById(R.id.download_img).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		old.destroy();
		// After the viewer is destroyed, onDownLoadBean broadcasts nothing, so the last event is
		// unchanged.
		AtlasEventAPI.onDownLoadBean("u", "n", 1);
		assertEquals(event, lastBroadcast());
	}

	@Test
	public void closingFinishesTheAtlasAndItsParents() {
		Intent intent = start("LOAD_TYPE", "net", "URL_PARAM", host + "model=ALBUMADAPTER1&gid=g1");
		AtlasActivity parent = Robolectric.buildActivity(AtlasActivity.class, intent).setup().get();
		AtlasActivity child = Robolectric.buildActivity(AtlasActivity.class, intent).setup().get();
		// The close button finishes with RESULT_OK and sets the static Atlas_Result to 1; a parent
		// atlas that gets RESULT_OK finishes too, which closes a whole chain of opened atlases.
		child.findViewById(R.id.left_btn).performClick();
		assertTrue(child.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		assertEquals(1, AtlasActivity.Atlas_Result);
		parent.onActivityResult(0, Activity.RESULT_OK, null);
		assertTrue(parent.isFinishing());
		// Atlas_Result is static, so it is reset before checking that the back key sets it again.
		AtlasActivity.Atlas_Result = 0;
		AtlasActivity back = Robolectric.buildActivity(AtlasActivity.class, intent).setup().get();
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals(1, AtlasActivity.Atlas_Result);
	}

	@Test
	public void dialogButtonsRunTheirListenersAndADismissEventClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> clicks = new ArrayList<Integer>();
		// Records which button each click reports.
		DialogInterface.OnClickListener listener = (d, which) -> clicks.add(which);
		AtlasDialog.Builder builder = new AtlasDialog.Builder(activity).setTitle("T").setMessage("M")
				.setPositiveButton("Yes", listener).setNegativeButton("No", listener)
				.setNeutralButton("Later", listener).setCancelable(false);
		int[] buttons = { R.id.button_ensure, R.id.button_cancel, R.id.button_neutral };
		for (int button : buttons) {
			builder.show();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("T", ((TextView) dialog.findViewById(R.id.textView_title)).getText().toString());
			assertEquals("M", message(dialog));
			assertFalse(shadowOf(dialog).isCancelable());
			// Each button runs the shared listener with its own which constant and dismisses the
			// dialog.
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
				DialogInterface.BUTTON_NEUTRAL), clicks);
		View content = new View(activity);
		// A dialog built with a content view hides its title bar and the ensure and neutral
		// buttons, and puts the view in R.id.content.
		new AtlasDialog.Builder(activity).setContentView(content).show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.title_bar).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.button_ensure).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.button_neutral).getVisibility());
		assertEquals(dialog.findViewById(R.id.content), content.getParent());
		// Posting DismissDialog on the default EventBus closes the open dialog.
		EventBus.getDefault().post(new AtlasDialog.DismissDialog());
		assertFalse(dialog.isShowing());
	}
}
