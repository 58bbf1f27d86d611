/*
 * Each page comes from instantiateItem: positions below the URL count inflate a picture page and
 * load it through ImageLoad, and any later position is the related page, which is bound to the
 * hosting AtlasActivity. Picture pages are tagged with their integer position so that
 * TouchImagePager can find the current one by tag. The related page is tagged RELATED_TAG so that
 * getItemPosition lets the pager rebuild it after setRelated. mContext must be an AtlasActivity
 * whenever the related page is shown.
 */
package com.qihoo.atlas.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.atlas.MainActivity;
import com.qihoo.atlas.R;
import com.qihoo.atlas.activity.AtlasActivity;
import com.qihoo.atlas.image.ImageCallback;
import com.qihoo.atlas.image.ImageLoad;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasRelated;

import java.util.ArrayList;

/**
 * The pager's pages: one picture per URL and, when related atlases are known, one more page
 * after the last picture that shows up to seven of them.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private static final String RELATED_TAG = "related";
	/**
	 * The three arrays are index-aligned: slot i uses entry i of each, and their length of seven
	 * caps how many related atlases are shown.
	 */
	private static final int[] REC_VIEWS = { R.id.atlas_rec_view0, R.id.atlas_rec_view1,
			R.id.atlas_rec_view2, R.id.atlas_rec_view3, R.id.atlas_rec_view4,
			R.id.atlas_rec_view5, R.id.atlas_rec_view6 };
	private static final int[] REC_IMGS = { R.id.atlas_rec_img0, R.id.atlas_rec_img1,
			R.id.atlas_rec_img2, R.id.atlas_rec_img3, R.id.atlas_rec_img4, R.id.atlas_rec_img5,
			R.id.atlas_rec_img6 };
	private static final int[] REC_TXTS = { R.id.atlas_rec_txt0, R.id.atlas_rec_txt1,
			R.id.atlas_rec_txt2, R.id.atlas_rec_txt3, R.id.atlas_rec_txt4, R.id.atlas_rec_txt5,
			R.id.atlas_rec_txt6 };
	private final Context mContext;
	/**
	 * Held by reference, so its size at each getCount call decides how many picture pages there
	 * are.
	 */
	private final ArrayList<String> mUrls;
	/**
	 * Null or empty means the pager has no related page.
	 */
	private ArrayList<AtlasRelated.Related> mRelated;

	public ImagePagerAdapter(Context context, ArrayList<String> urls,
			ArrayList<AtlasRelated.Related> related) {
		mContext = context;
		mUrls = urls;
		mRelated = related;
	}

	public void setRelated(ArrayList<AtlasRelated.Related> related) {
		mRelated = related;
	}

	@Override
	public int getCount() {
		// For example, 5 URLs and 3 related atlases give 6 pages: positions 0 to 4 are pictures
		// and 5 is the related page.
		return mUrls.size() + (mRelated != null && mRelated.size() > 0 ? 1 : 0);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** The related page is built anew when the related atlases change. */
	@Override
	public int getItemPosition(Object object) {
		// Picture pages keep their place, while POSITION_NONE makes the pager destroy the related
		// page and call instantiateItem again, which rebinds the new list.
		return RELATED_TAG.equals(((View) object).getTag()) ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View page;
		// The else branch is reached only for the extra position that getCount adds when related
		// atlases exist.
		if (position < mUrls.size()) {
			page = inflater.inflate(R.layout.touchimage, container, false);
			page.setTag(position);
			final ImageView image = (ImageView) page.findViewById(R.id.touch_imageview);
			final View loadbar = page.findViewById(R.id.loadbar);
			// The bar stays visible until the load callback runs, which happens on success and on
			// failure alike.
			loadbar.setVisibility(View.VISIBLE);
			loadImage(image, loadbar, mUrls.get(position));
		} else {
			page = inflater.inflate(R.layout.atlas_rec_view, container, false);
			page.setTag(RELATED_TAG);
			bindRelated(page);
		}
		// The page itself is returned as the key object, which is why isViewFromObject compares by
		// identity.
		container.addView(page);
		return page;
	}

	private void loadImage(final ImageView image, final View loadbar, String url) {
		// A sample size of 0 decodes at full size, and true keeps a fetched picture in the image
		// cache; the callback runs on the main thread.
		ImageLoad.getInstence().loadBitmap(mContext, url, new ImageCallback(new ImageCallback.ImgLoad() {
			@Override
			public void onLoadFinish(Bitmap bitmap) {
				// Related thumbnails pass null here because they have no load bar.
				if (loadbar != null) {
					loadbar.setVisibility(View.GONE);
				}
				// On a failed load the ImageView keeps whatever it showed before.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		}), 0, true);
	}

	private void bindRelated(View page) {
		// This cast throws if the adapter was built with any context other than an AtlasActivity.
		final AtlasActivity activity = (AtlasActivity) mContext;
		page.findViewById(R.id.atlas_related_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.loadRelatedPage(activity.getPageNumber());
			}
		});
		for (int i = 0; i < REC_VIEWS.length; i++) {
			View item = page.findViewById(REC_VIEWS[i]);
			// With 3 related atlases, slots 3 to 6 are hidden; entries past the seventh are never
			// shown.
			if (i >= mRelated.size()) {
				item.setVisibility(View.GONE);
				continue;
			}
			// Declared final so that each slot's click listener captures its own entry.
			final AtlasRelated.Related related = mRelated.get(i);
			((TextView) page.findViewById(REC_TXTS[i])).setText(related.getGroup_title());
			loadImage((ImageView) page.findViewById(REC_IMGS[i]), null, related.getQhimg_url());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Atlas atlas = new Atlas();
					// An empty or unparseable URL makes the click do nothing.
					if (!atlas.paraseUrl(related.getUrl())) {
						return;
					}
					// The opened atlas carries over the current atlas's related URL.
					atlas.paraseRelateUrl(activity.getAtlas().getRUrl());
					Intent intent = new Intent(activity, AtlasActivity.class);
					intent.putExtra("type", MainActivity.NET_TYPE);
					intent.putExtra("data", "");
					intent.putExtra("news", atlas);
					activity.startActivityForResult(intent, 0);
				}
			});
		}
	}
}
