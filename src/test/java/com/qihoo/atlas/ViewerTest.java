/*
 * Drives AtlasActivity through its pager to test each adapter's first picture, paging and tap
 * toggling, and loading the neighbouring atlas when a drag passes either end. It also covers
 * recovery after failed or empty loads and the related-atlas page. shown() joins the title and the
 * n/m counter, which the assertions compare.
 */
package com.qihoo.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.atlas.activity.AtlasActivity;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.widget.TouchImagePager;

import java.io.File;

import org.junit.Test;

/** J6 the four adapters, J7 browsing, J8 edge paging, J9 related atlases. */
public class ViewerTest extends AtlasTestBase {

	private AtlasActivity net(String query) {
		return open("LOAD_TYPE", "net", "URL_PARAM", host + query);
	}

	private static String shown(AtlasActivity atlas) {
		return text(atlas, R.id.title) + " " + text(atlas, R.id.count1) + text(atlas, R.id.count2);
	}

	@Test
	public void eachAdapterShowsItsPictures() {
		// id=1 starts the album at its second picture; group adapters prefix the title with the
		// group name, i=1 picking g2 and id=2 the third group g3.
		assertEquals("b 2/3", shown(net("model=ALBUMADAPTER1&gid=g1&id=1")));
		assertEquals("g2 d 1/2", shown(net("model=GROUPADAPTER1&i=1&count=2")));
		assertEquals("g3 f 1/1", shown(net("model=GROUPADAPTER1&i=0&count=3&id=2")));
		assertEquals("d 1/2", shown(net("model=RESULTMODELADAPTER&id=g2")));
		assertEquals("s2 2/2", shown(net("model=RESULTLISTADAPTER&start=0&count=5&id=s2.jpg")));
		// MixAdapter's group URLs go to a fixed host, so they are routed to the local server
		// through the HTTP proxy properties.
		proxyToService();
		assertEquals("d 1/2", shown(net("model=RESULTLISTADAPTER&start=0&count=5&id=g2")));
	}

	@Test
	public void pagingShowsEachPictureAndATapTogglesTheBars() {
		AtlasActivity atlas = net("model=ALBUMADAPTER1&gid=g1");
		TouchImagePager pager = atlas.findViewById(R.id.viewpager);
		pager.setCurrentItem(2, false);
		idle(100);
		assertEquals("c 3/3", shown(atlas));
		assertEquals("c, 42 x 30, ", text(atlas, R.id.summary).substring(0, 12));
		View bar = atlas.findViewById(R.id.title_bar);
		View summary = atlas.findViewById(R.id.summary_layout);
		int before = bar.getVisibility();
		// A drag with no movement is a tap; it flips the title bar, and the summary follows it.
		drag(pager, 100, 100);
		assertNotEquals(before, bar.getVisibility());
		assertEquals(bar.getVisibility(), summary.getVisibility());
		drag(pager, 100, 100);
		assertEquals(before, bar.getVisibility());
	}

	@Test
	public void draggingPastTheEndsLoadsTheNextAndPreviousPage() {
		AtlasActivity atlas = net("model=GROUPADAPTER1&i=0&count=1");
		TouchImagePager pager = atlas.findViewById(R.id.viewpager);
		// Page 2 is g1's last picture c; a leftward finger drag past it loads the next group,
		// starting at its first picture.
		pager.setCurrentItem(2, false);
		idle(100);
		drag(pager, 250, 50);
		await(() -> shown(atlas).equals("g2 d 1/2"));
		// A rightward drag from the first page loads the previous group at its last picture.
		drag(pager, 50, 250);
		await(() -> shown(atlas).equals("g1 c 3/3"));
		proxyToService();
		AtlasActivity mix = net("model=RESULTLISTADAPTER&start=0&count=2&id=g2");
		assertEquals("d 1/2", shown(mix));
		TouchImagePager mixPager = mix.findViewById(R.id.viewpager);
		drag(mixPager, 50, 250);
		await(() -> shown(mix).equals("c 3/3"));
		// From g1's last picture a leftward drag returns to g2; from g2's second picture it goes
		// on to f in g3.
		mixPager.setCurrentItem(2, false);
		drag(mixPager, 250, 50);
		await(() -> shown(mix).equals("d 1/2"));
		mixPager.setCurrentItem(1, false);
		drag(mixPager, 250, 50);
		await(() -> shown(mix).equals("f 1/1"));
		AtlasActivity back = net("model=RESULTLISTADAPTER&start=2&count=1&id=g3");
		TouchImagePager backPager = back.findViewById(R.id.viewpager);
		drag(backPager, 50, 250);
		await(() -> shown(back).equals("e 2/2"));
		drag(backPager, 250, 50);
		await(() -> shown(back).equals("f 1/1"));
	}

	@Test
	public void aFailedOrEmptyLoadKeepsWhatIsShownAndOffersReload() throws Exception {
		AtlasActivity mix = net("model=RESULTLISTADAPTER&start=3&count=2&id=s2.jpg");
		// start=3 leaves nothing to load at first; once t.png exists, the same drag loads it.
		drag(mix.findViewById(R.id.viewpager), 250, 50);
		picture(new File(pics, "t.png"), 20, 20);
		drag(mix.findViewById(R.id.viewpager), 250, 50);
		await(() -> shown(mix).equals("t 1/1"));
		AtlasActivity group = net("model=GROUPADAPTER1&i=2&count=1");
		drag(group.findViewById(R.id.viewpager), 250, 50);
		// With no group after g3 the drag fails quietly and reload stays hidden.
		assertEquals(View.GONE, group.findViewById(R.id.reload).getVisibility());
		picture(new File(pics, "g4/h.jpg"), 20, 20);
		drag(group.findViewById(R.id.viewpager), 250, 50);
		await(() -> shown(group).equals("g4 h 1/1"));
		proxyToService();
		String url = "model=RESULTLISTADAPTER&start=0&count=5&id=g2";
		net(url);
		// With g2 moved away the list entry cannot load, so the viewer offers reload, which works
		// after g2 returns.
		hide("g2", true);
		AtlasActivity atlas = net(url);
		await(() -> atlas.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
		hide("g2", false);
		atlas.findViewById(R.id.reload).performClick();
		await(() -> shown(atlas).equals("d 1/2"));
		TouchImagePager pager = atlas.findViewById(R.id.viewpager);
		// A failed edge load keeps the viewer usable, and the next drag after the group returns
		// succeeds.
		hide("g1", true);
		drag(pager, 50, 250);
		hide("g1", false);
		drag(pager, 50, 250);
		await(() -> shown(atlas).equals("c 3/3"));
		drag(pager, 250, 50);
		await(() -> shown(atlas).equals("d 1/2"));
		pager.setCurrentItem(1, false);
		hide("g3", true);
		drag(pager, 250, 50);
		hide("g3", false);
		drag(pager, 250, 50);
		await(() -> shown(atlas).equals("f 1/1"));
	}

	/** Moves a group out of the served folder, or back. */
	private void hide(String group, boolean hidden) {
		File in = new File(pics, group);
		File out = new File(tmp.getRoot(), group);
		assertTrue(hidden ? in.renameTo(out) : out.renameTo(in));
	}

	@Test
	public void relatedAtlasesFillTheLastPageAndOpenOnClick() {
		// R=1 with a related URL adds a third page, after g2's two pictures, listing related
		// atlases.
		AtlasActivity atlas = open("URL_PARAM", host + "a=jsondetailbygid&id=g2&R=1", "RELATE_PARAM", host + "a=related");
		TouchImagePager pager = atlas.findViewById(R.id.viewpager);
		await(() -> pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(2, false);
		idle(100);
		View page = pager.findViewWithTag("related");
		assertEquals("g1", ((TextView) page.findViewById(R.id.atlas_rec_txt0)).getText().toString());
		assertEquals("g3", ((TextView) page.findViewById(R.id.atlas_rec_txt2)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.atlas_rec_view3).getVisibility());
		// The related text view swaps in a new related page, whose first entry is g3.
		page.findViewById(R.id.atlas_related_textview).performClick();
		await(() -> pager.findViewWithTag("related") != page);
		View next = pager.findViewWithTag("related");
		assertEquals("g3", ((TextView) next.findViewById(R.id.atlas_rec_txt0)).getText().toString());
		// Opening a related atlas starts a child viewer for result in net mode, with the entry's
		// id and the same related URL.
		next.findViewById(R.id.atlas_rec_view1).performClick();
		Intent opened = shadowOf(atlas).getNextStartedActivityForResult().intent;
		assertEquals("net", opened.getStringExtra("type"));
		Atlas news = (Atlas) opened.getSerializableExtra("news");
		assertEquals("g1", news.getKeyValue("id"));
		assertEquals(host + "a=related", news.getRUrl());
		AtlasActivity child = org.robolectric.Robolectric.buildActivity(AtlasActivity.class, opened).setup().get();
		await(() -> shown(child).equals("a 1/3"));
	}
}
