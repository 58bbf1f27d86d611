/*
 * Checks, without starting an activity, how Atlas parses and rebuilds URLs, how AtlasAdapter picks
 * an adapter class, how GroupAdapter and MixAdapter build neighbouring page URLs, and BaseUtil's
 * cache trimming, size strings and old-path test.
 */
package com.qihoo.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.atlas.adapter.AlbumAdapter1;
import com.qihoo.atlas.adapter.ResultModelAdapter;
import com.qihoo.atlas.adapter.AtlasAdapter;
import com.qihoo.atlas.adapter.GroupAdapter;
import com.qihoo.atlas.adapter.MixAdapter;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasDetail;
import com.qihoo.atlas.utils.BaseUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the jobs: atlas URLs, the model-type map, page URLs, cache and size rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Atlas atlas(String url) {
		Atlas atlas = new Atlas();
		assertTrue(atlas.paraseUrl(url));
		return atlas;
	}

	@Test
	public void atlasKeepsItsKeysInOrder() {
		Atlas atlas = atlas("http://h/i?a=1&R=x&b=2");
		assertEquals("x", atlas.getR());
		// Putting an existing key replaces its value in place, so a=9 stays first, while c is
		// appended.
		atlas.putKeyValue("a", "9");
		atlas.putKeyValue("c", "3");
		atlas.removeKeyValue("R");
		assertTrue(atlas.isRKeyEmpty());
		assertEquals("http://h/i?a=9&b=2&c=3", atlas.getUrl());
		// The copy has its own keys: removing a from it leaves the original's a.
		Atlas copy = new Atlas(atlas);
		copy.removeKeyValue("a");
		assertEquals("9", atlas.getKeyValue("a"));
		// A failed parse returns false and keeps the URL parsed before.
		assertFalse(atlas.paraseUrl("no url"));
		assertFalse(atlas.paraseUrl(null));
		assertEquals("http://h/i?a=9&b=2&c=3", atlas.getUrl());
		assertEquals("http://h/i", atlas("http://h/i").getUrl());
	}

	@Test
	public void theModelTypeNamesTheAdapter() {
		assertEquals(AlbumAdapter1.class, AtlasAdapter.getClass(atlas("http://h/i?model=ALBUMADAPTER1")));
		// The model value matches in any case; without a model key, a=jsondetailbygid still
		// selects ResultModelAdapter, and an unknown or missing model gives null.
		assertEquals(GroupAdapter.class, AtlasAdapter.getClass(atlas("http://h/i?model=groupadapter1")));
		assertEquals(MixAdapter.class, AtlasAdapter.getClass(atlas("http://h/i?model=RESULTLISTADAPTER")));
		assertEquals(ResultModelAdapter.class, AtlasAdapter.getClass(atlas("http://h/i?model=RESULTMODELADAPTER")));
		assertEquals(ResultModelAdapter.class, AtlasAdapter.getClass(atlas("http://h/i?a=jsondetailbygid&id=7")));
		assertNull(AtlasAdapter.getClass(atlas("http://h/i?model=OTHER")));
		assertNull(AtlasAdapter.getClass(atlas("http://h/i")));
	}

	@Test
	public void adaptersBuildThePreviousAndNextPageUrls() {
		GroupAdapter group = new GroupAdapter();
		group.initAdapter(atlas("http://h/i?i=10&count=30"));
		// For i=10, count=30 the left page would start at -20, so it starts at 0 and covers only
		// the 10 items before i; the right page starts at 10+30=40.
		assertEquals("http://h/i?i=0&count=10", group.generateLeftUrl());
		assertEquals("http://h/i?i=40&count=30", group.generateRightUrl());
		group.initAdapter(atlas("http://h/i?i=0"));
		assertNull(group.generateLeftUrl());
		final boolean[] failed = { false };
		// With no page before i=0, requestLeft reports failure before it returns.
		group.requestLeft(new AtlasAdapter.OnItemRequest() {
			public void onRequestSuccess(AtlasDetail item) {
			}

			public void onRequestFail(AtlasDetail item) {
				failed[0] = true;
			}
		}, 0);
		assertTrue("no page before the first", failed[0]);
		MixAdapter mix = new MixAdapter();
		mix.initAdapter(atlas("http://h/i?start=40&count=20&id=x&multiple=1"));
		// start=40, count=20 gives 20 and 60; id and multiple are left out of both URLs.
		assertEquals("http://h/i?start=20&count=20", mix.generateLeftUrl());
		assertEquals("http://h/i?start=60&count=20", mix.generateRightUrl());
		mix.initAdapter(atlas("http://h/i?start=0"));
		assertNull(mix.generateLeftUrl());
		// With no count, the step is 30.
		assertEquals("http://h/i?start=30&count=30", mix.generateRightUrl());
	}

	@Test
	public void cachesKeepTheNewestFilesAndSizesReadShort() throws Exception {
		File dir = tmp.newFolder();
		for (int i = 0; i < 4; i++) {
			File file = new File(dir, "f" + i);
			Files.write(file.toPath(), new byte[100]);
			file.setLastModified(100000L * (i + 1));
		}
		// Four 100-byte files make 400 bytes against a 250-byte limit: the oldest, f0 and then f1,
		// go, leaving 200 bytes.
		BaseUtil.trimCache(dir, 250);
		// The replace makes the check independent of the order File.list returns.
		assertEquals("[f2, f3]", java.util.Arrays.toString(dir.list()).replace("f3, f2", "f2, f3"));
		// 1258291 / 1048576 is about 1.2, shown with one decimal; 358405 bytes show as whole KiB.
		assertEquals("1.2M", BaseUtil.getFileSize2String(1258291));
		assertEquals("350K", BaseUtil.getFileSize2String(350 * 1024 + 5));
		assertEquals("512B", BaseUtil.getFileSize2String(512));
		BaseUtil.setDownloadPath(null);
		assertTrue(BaseUtil.isOldPath(BaseUtil.getDownloadPath() + "/"));
		BaseUtil.setDownloadPath(dir.getPath());
		assertFalse(BaseUtil.isOldPath(BaseUtil.getDownloadPath()));
		BaseUtil.setCachePath(dir.getPath());
		// The cache folder holds no result for this atlas, so the lookup gives null.
		assertNull(BaseUtil.getAtlasResult(null, atlas("http://h/i?model=ALBUMADAPTER1")));
	}
}
