/*
 * Displays an image gallery in a swipeable pager, with a title bar, a summary panel and a position
 * counter, and lets the user save the current image. onCreate reads an Atlas from the intent and
 * gets an AtlasAdapter one of two ways: from a cache or a network task, or by parsing JSON handed
 * in with the intent. Once the adapter is loaded, the code asks it for the current AtlasDetail,
 * and setData flattens that detail into parallel lists that the pager listener and the download
 * handler read by page index. Dragging past either end asks the adapter for the neighbouring
 * detail, and a separate task fills in related items shown alongside the images. Static fields
 * carry state that other instances also see: the bar visibility, a live-instance counter and a
 * result code read in onActivityResult.
 */
package com.qihoo.atlas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.atlas.AtlasEventAPI;
import com.qihoo.atlas.R;
import com.qihoo.atlas.adapter.AtlasAdapter;
import com.qihoo.atlas.adapter.ImagePagerAdapter;
import com.qihoo.atlas.image.ImageCallback;
import com.qihoo.atlas.image.ImageLoad;
import com.qihoo.atlas.image.ImageToSdcard;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasDetail;
import com.qihoo.atlas.model.AtlasRelated;
import com.qihoo.atlas.task.GetAtlasDetailTask;
import com.qihoo.atlas.task.RelatedAtlasTask;
import com.qihoo.atlas.utils.BaseUtil;
import com.qihoo.atlas.widget.TouchImagePager;
import com.qihoo.atlas.widget.TouchImageView;
import com.qihoo.atlas.widget.ViewPager;
import com.qihoo.plugin.base.PluginActivity;

import java.util.ArrayList;

public class AtlasActivity extends PluginActivity implements View.OnClickListener {
	/**
	 * Number of image pages built by the last setData; a pager position equal to this is one past
	 * the last image.
	 */
	private int image_count = 0;
	private TouchImagePager viewPager;
	private TextView title, summary;
	private TextView count1, count2;
	private View loading_view;
	private View title_bar, summary_layout;
	private View summary_detail, download, split_line, reload;
	private AtlasDetail mAtlasData;
	private Atlas news;
	private AtlasRelated newsRelateds;
	/**
	 * isScroll records that onPageScrolled fired and isScrollTo that an image page was selected
	 * during the current drag; both are cleared when a drag starts and when scrolling goes idle.
	 */
	private boolean isScroll = false;
	private boolean isScrollTo = false;
	private ImagePagerAdapter imagePagerAdapter;
	/**
	 * Static, so the shown/hidden state of the bars carries across instances; it starts false, so
	 * the first setData hides the bars until the user taps an image.
	 */
	private static boolean isVisible = false;
	public static final String ATLAS_FINISH_ACTION = "finishAction";
	public static final String ATLAS_LAST_ACTION = "lastAction";
	public static final String ATLAS_FIRST_ACTION = "firstAction";
	/**
	 * Holds the "data" extra when the type is "net"; the download handler compares it with one
	 * exact string to choose the download path.
	 */
	private String version = "";
	private AtlasAdapter mAtlasBean;

	/**
	 * Called when GetAtlasDetailTask finishes; a null result shows the reload view, otherwise the
	 * adapter is kept and asked for the detail at its own current index.
	 */
	private AtlasAdapter.OnNetworkRequest<AtlasAdapter> onNetRequestListener = new AtlasAdapter.OnNetworkRequest<AtlasAdapter>() {
		@Override
		@SuppressLint("ShowToast")
		public void onNetRequest(AtlasAdapter responseBean) {
			loading_view.setVisibility(View.GONE);
			mAtlasBean = responseBean;

			if (responseBean != null) {
				mAtlasBean.requestCurrent(new AtlasAdapter.OnItemRequest() {
					@Override
					public void onRequestSuccess(AtlasDetail item) {
						mAtlasData = item;
						setData(item, item.getCurIndex());
					}

					@Override
					public void onRequestFail(AtlasDetail item) {
						reload.setVisibility(View.VISIBLE);
					}
				}, mAtlasBean.getCurIndex());

			} else {
				reload.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Keeps the related result so a later setData can pass it to a new ImagePagerAdapter; if the
	 * pager adapter already exists, it is updated now instead.
	 */
	private AtlasAdapter.OnNetworkRequest<AtlasRelated> onNetNewsRelatedRequestListener = new AtlasAdapter.OnNetworkRequest<AtlasRelated>() {
		@Override
		public void onNetRequest(AtlasRelated newsRelated) {
			if (newsRelated == null) {
				return;
			} else {
				newsRelateds = newsRelated;
			}

			ArrayList<AtlasRelated.Related> related = newsRelated.getRelated();
			if (imagePagerAdapter != null && related != null
					&& related.size() > 0) {
				// The first related entry's group title is written into the Atlas object itself.
				news.setT(newsRelated.getRelated().get(0).getGroup_title());
				imagePagerAdapter.setRelated(related);
				imagePagerAdapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Related-feed page counter; getPageNumber advances it.
	 */
	private int page = 0;
	private boolean isSummaryLayoutIn = true;
	/**
	 * Static count of live instances: raised in onCreate and lowered in onDestroy, so an instance
	 * that finishes early for lack of an Atlas still balances out.
	 */
	public static int Deep_Level = 0;
	/**
	 * Static result code: back and the left button set it to 1; onActivityResult treats 1 as
	 * finish, 2 as jump to the last image and 3 as jump to the first.
	 */
	public static int Atlas_Result = 0;
	public static int Level_Direct = 0;

	@Override
	@SuppressLint("ShowToast")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.atlas_activity);
			AtlasEventAPI.getInstance(this);
			Log.e("ImageView", "onCreate!");
			Intent intent = this.getIntent();
			// Raised before the null check because onDestroy lowers it even when the activity
			// finishes early here.
			Deep_Level += 1;
			news = (Atlas) intent.getSerializableExtra("news");
			String type = intent.getStringExtra("type");
			String json = intent.getStringExtra("data");
			if (news == null) {
				finish();
				return;
			}

			initViews(news);
			Log.d("ImageView", "onCreate-->initViews!" + news.getUrl());
			// A null type would throw here; the catch below then shows a toast and finishes.
			if (type.equals("net")) {
				version = json;
				loadUrlPage(false);
				loadRelatedPage(page);
			} else if (type.equals("json")) {
				loadJsonPage(json);
			}

			Log.d("ImageView", "onCreate Done!");
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "\u56fe\u7247\u67e5\u770b\u5668\u542f\u52a8\u5931\u8d25!", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		AtlasEventAPI.Destory();
		Deep_Level -= 1;
		mAtlasBean = null;
		super.onDestroy();
	}

	/**
	 * Gson parses the JSON into the concrete AtlasAdapter subclass that AtlasAdapter.getClass
	 * picks for this Atlas; a null class or a parse exception shows the reload view.
	 */
	public void loadJsonPage(String json) {
		try {

			Gson gson = new Gson();
			Class<?> cls = AtlasAdapter.getClass(news);
			if (cls != null) {
				mAtlasBean = (AtlasAdapter) gson.fromJson(json, cls);
				if (mAtlasBean != null) {
					mAtlasBean.initAdapter(news);
					loading_view.setVisibility(View.GONE);
					mAtlasBean.requestCurrent(new AtlasAdapter.OnItemRequest() {
						@Override
						public void onRequestSuccess(AtlasDetail item) {
							mAtlasData = item;
							setData(item, item.getCurIndex());
						}

						@Override
						public void onRequestFail(AtlasDetail item) {
							reload.setVisibility(View.VISIBLE);
						}
					}, mAtlasBean.getCurIndex());

				}
			} else {
				reload.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			reload.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With noCache true a fresh network task always runs, which is how the reload button forces a
	 * refetch; otherwise a result from BaseUtil.getAtlasResult is used when one exists, and the
	 * network task runs only when that returns null.
	 */
	public void loadUrlPage(boolean noCache) {

		if (noCache) {
			new GetAtlasDetailTask(this.getApplicationContext(), news,
					onNetRequestListener).exe();
		} else {
			mAtlasBean = BaseUtil.getAtlasResult(this.getApplicationContext(),
					news);
			if (mAtlasBean != null) {
				loading_view.setVisibility(View.GONE);
				mAtlasBean.requestCurrent(new AtlasAdapter.OnItemRequest() {
					@Override
					public void onRequestSuccess(AtlasDetail item) {
						mAtlasData = item;
						setData(item, item.getCurIndex());
					}

					@Override
					public void onRequestFail(AtlasDetail item) {
						reload.setVisibility(View.VISIBLE);
					}
				}, mAtlasBean.getCurIndex());
			} else {
				Log.d("ImageView", "get from net!");
				new GetAtlasDetailTask(this.getApplicationContext(), news,
						onNetRequestListener).exe();
			}

		}

	}

	/**
	 * The page number is passed straight to the task; nothing is requested unless both the R value
	 * and its URL are non-empty.
	 */
	public void loadRelatedPage(int page) {
		if (TextUtils.isEmpty(news.getR()) || TextUtils.isEmpty(news.getRUrl())) {
			//news无R参数，不需要给出推荐左滑
			return;
		}
		new RelatedAtlasTask(this.getApplicationContext(), news.getRUrl(),
				page, onNetNewsRelatedRequestListener).exe();
	}

	public int getPageNumber() {
		// Yields values from 2 to 6: page 0 gives (0+1)%5+1 = 2, page 4 gives 1, and 5 gives 2
		// again.
		page = (page + 1) % 5 + 1;
		return page;
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public Atlas getAtlas() {
		return news;
	}

	/**
	 * Applies the static isVisible flag to both bars at once, with no animation.
	 */
	private void switchTitleMode() {
		if (isVisible) {
			summary_layout.setVisibility(View.VISIBLE);
			title_bar.setVisibility(View.VISIBLE);
		} else {
			summary_layout.setVisibility(View.GONE);
			title_bar.setVisibility(View.GONE);
		}
	}

	private void initViews(Atlas news) {
		summary_detail = findViewById(R.id.summary_detail);
		split_line = findViewById(R.id.summary_split_line);
		summary_detail.setOnClickListener(this);
		title_bar = findViewById(R.id.title_bar);
		summary_layout = findViewById(R.id.summary_layout);
		loading_view = findViewById(R.id.loading_view);
		findViewById(R.id.left_btn).setOnClickListener(this);
		loading_view.setBackgroundResource(R.color.default_bg_night);
		reload = findViewById(R.id.reload);
		reload.setOnClickListener(this);
		reload.setBackgroundResource(R.color.default_bg_night);
		download = findViewById(R.id.download_img);
		download.setOnClickListener(this);
		viewPager = (TouchImagePager) findViewById(R.id.viewpager);
		summary = (TextView) findViewById(R.id.summary);
		summary.setMovementMethod(new ScrollingMovementMethod());
		title = (TextView) findViewById(R.id.title);
		count1 = (TextView) findViewById(R.id.count1);
		count2 = (TextView) findViewById(R.id.count2);
		loading_view.setVisibility(View.VISIBLE);
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Setup runs before any data arrives, so the pager listener must tolerate a null
		// mAtlasData; the loading view stays up until a result or failure replaces it.
		viewPager.setPageMargin(8);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The position one past the last image has no title or summary, so both bars are
				// hidden there.
				if (position == image_count) {

					summary_layout.setVisibility(View.GONE);
					title_bar.setVisibility(View.GONE);

				} else {

					isScrollTo = true;

					if (mAtlasData != null) {
						switchTitleMode();
						count1.setText(String.valueOf(position + 1));
						count2.setText("/" + image_count);
						mAtlasData.setCurIndex(position);
						// Reads the parallel lists built in setData by the same index, so they
						// must all hold image_count entries.
						String data = mAtlasData.summarys.get(position);
						String tdata = mAtlasData.titles.get(position);
						String turl = mAtlasData.titleurls.get(position);

						title.setText(tdata);
						title.setTag(turl);
						summary.setText(data);
						summary.scrollTo(0, 0);
						if (TextUtils.isEmpty(data)) {
							summary.setVisibility(View.GONE);
							split_line.setVisibility(View.GONE);
						} else {
							summary.setVisibility(View.VISIBLE);
							split_line.setVisibility(View.VISIBLE);
						}
						if (mAtlasData.isGroup()) {
							count1.setVisibility(View.VISIBLE);
							count2.setVisibility(View.VISIBLE);
						} else {
							count1.setVisibility(View.INVISIBLE);
							count2.setVisibility(View.INVISIBLE);
						}
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				isScroll = true;
			}

			@Override
			public void onPageScrollStateChanged(int state, int dragDirect,
					int position) {
				// Data is fetched only once a drag settles, and the flags are cleared for the next
				// gesture.
				if (state == ViewPager.SCROLL_STATE_IDLE && mAtlasData != null) {
					if (dragDirect == ViewPager.DRAG_TO_LEFT_END) {
						int pos = position;
						// At page 0, a scroll with no page selection means the user pulled past
						// the first image, so pos becomes -1 and isNeedUpdateData checks the slot
						// before it; the request itself still receives the unadjusted position.
						if (pos == 0 && isScroll && !isScrollTo) {
							pos -= 1;
						}
						if (mAtlasBean.isNeedUpdateData(pos)) {
							mAtlasBean.requestLeft(new AtlasAdapter.OnItemRequest() {
								@Override
								public void onRequestSuccess(AtlasDetail item) {
									mAtlasData = item;
									setData(item, item.getCurIndex());
								}

								@Override
								public void onRequestFail(AtlasDetail item) {

								}
							}, position);
						}

					} else if (dragDirect == ViewPager.DRAG_TO_RIGHT_END) {
						int pos = position;
						// The mirror of the left case: pulling past the last image tests index
						// getCount(), one beyond the end.
						if (pos == mAtlasData.getCount() - 1 && isScroll
								&& !isScrollTo) {
							pos += 1;
						}

						// Right-hand loading also requires news.isRKeyEmpty() to return true.
						if (mAtlasBean.isNeedUpdateData(pos)
								&& news.isRKeyEmpty()) {
							mAtlasBean.requestRight(new AtlasAdapter.OnItemRequest() {
								@Override
								public void onRequestSuccess(AtlasDetail item) {
									mAtlasData = item;
									setData(item, item.getCurIndex());
								}

								@Override
								public void onRequestFail(AtlasDetail item) {

								}
							}, position);
						}

					}
					isScroll = false;
					isScrollTo = false;
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isScroll = false;
					isScrollTo = false;
				}
			}
		});

	}

	/**
	 * Rebuilds the pager from one AtlasDetail and shows the item at idx. An empty content list
	 * shows the reload view, and an idx outside 0..size-1 returns before the lists are touched, so
	 * the earlier pages stay.
	 */
	private void setData(AtlasDetail responseBean, int idx) {
		if (responseBean == null)
			return;
		ArrayList<AtlasDetail.AtlasContent> contents = responseBean.getList();
		if (contents == null || contents.size() == 0) {
			reload.setVisibility(View.VISIBLE);

			return;
		}
		if (idx >= contents.size() || idx < 0) {
			return;
		}
		// Clearing first keeps a repeat call on the same detail from appending duplicates, and
		// keeps index i the same item in every list.
		responseBean.urls.clear();
		responseBean.titles.clear();
		responseBean.summarys.clear();
		responseBean.downurls.clear();
		responseBean.imgsizes.clear();
		responseBean.titleurls.clear();
		int size = contents.size();

		for (int i = 0; i < size; i++) {
			AtlasDetail.AtlasContent content = contents.get(i);
			Log.d("ImageView", "get url:" + content.getQhimg_url());
			responseBean.urls.add(content.getQhimg_url());
			responseBean.titles.add(content.getPic_title());
			responseBean.summarys.add(content.getPic_desc());
			responseBean.downurls.add(content.getDownurl());
			responseBean.titleurls.add(content.getPic_pageurl());
			// The cast to long comes before the multiply, so 50000 by 50000 gives 2500000000
			// instead of wrapping in int arithmetic.
			responseBean.imgsizes.add((long) content.getPic_height()
					* content.getPic_width());
		}

		image_count = responseBean.urls.size();
		if (image_count == 0) {
			reload.setVisibility(View.VISIBLE);
		}

		count1.setText("1");
		count2.setText("/" + image_count);
		ArrayList<AtlasRelated.Related> related = null;
		if (newsRelateds != null) {
			related = newsRelateds.getRelated();
		}

		// A new adapter and click listener are built on every call, and the pager jumps straight
		// to idx; the counter text shows "1" until a page selection updates it.
		switchTitleMode();
		imagePagerAdapter = new ImagePagerAdapter(this, responseBean.urls,
				related);
		viewPager.setOnItemClickListener(new OnTouchViewItemClickListener());
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setCurrentItem(idx);
		String data = responseBean.summarys.get(idx);
		String tdata = responseBean.titles.get(idx);
		String turl = responseBean.titleurls.get(idx);
		summary.setText(data);
		title.setText(tdata);
		title.setTag(turl);
		summary.scrollTo(0, 0);
		title.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(data)) {
			summary.setVisibility(View.GONE);
			split_line.setVisibility(View.GONE);
		} else {
			summary.setVisibility(View.VISIBLE);
			split_line.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tapping an image toggles the static isVisible flag, plays the matching slide animations and
	 * then sets the bars' visibility.
	 */
	class OnTouchViewItemClickListener implements TouchImagePager.OnItemClickListener{

		private Animation anim_in_bottom;
		private Animation anim_out_bottom;
		private Animation anim_in_up;
		private Animation anim_out_up;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			initAnimation();
			if (isVisible) {
				outAtlas();
				isVisible = false;
			} else {
				inAtlas();
				isVisible = true;
			}
			switchTitleMode();
		}

		/**
		 * The four animations are loaded once per listener instance, on the first tap.
		 */
		private void initAnimation() {
			if (anim_in_bottom == null) {
				anim_in_bottom = AnimationUtils.loadAnimation(
						AtlasActivity.this.getApplicationContext(),
						R.anim.anim_in_bottom_atlas);
			}
			if (anim_out_bottom == null) {
				anim_out_bottom = AnimationUtils.loadAnimation(
						AtlasActivity.this.getApplicationContext(),
						R.anim.anim_out_bottom_atlas);
			}
			if (anim_out_up == null) {
				anim_out_up = AnimationUtils.loadAnimation(
						AtlasActivity.this.getApplicationContext(),
						R.anim.anim_out_up_atlas);
			}
			if (anim_in_up == null) {
				anim_in_up = AnimationUtils.loadAnimation(
						AtlasActivity.this.getApplicationContext(),
						R.anim.anim_in_up_atlas);
			}
		}

		private void inAtlas() {
			isSummaryLayoutIn = true;
			summary_layout.startAnimation(anim_in_bottom);
			title_bar.startAnimation(anim_in_up);
		}

		private void outAtlas() {
			isSummaryLayoutIn = false;

			summary_layout.startAnimation(anim_out_bottom);
			title_bar.startAnimation(anim_out_up);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reload hides itself, shows the loading view and refetches from the network, skipping the
		// cache.
		case R.id.reload:
			reload.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			loadUrlPage(true);
			break;
		case R.id.download_img:
			final String referer;
			String _url = "";
			String _downloadUrl = "";
			final long imgSize;

			long size = 0;

			// Takes the URL, download URL and stored size of the current page, each only when its
			// list reaches that index; with no data loaded, nothing happens.
			if (mAtlasData != null) {
				int currentIndex = viewPager.getCurrentItem();
				if (mAtlasData.urls != null && currentIndex < mAtlasData.urls.size()) {
					_url = mAtlasData.urls.get(currentIndex);
				}
				if (mAtlasData.downurls != null && currentIndex < mAtlasData.downurls.size()) {
					_downloadUrl = mAtlasData.downurls.get(currentIndex);
				}
				if (mAtlasData.imgsizes != null && currentIndex < mAtlasData.imgsizes.size()) {
					size = mAtlasData.imgsizes.get(currentIndex);
				}
			}else {
				return;
			}

			// With no stored size, the size falls back to the shown drawable's intrinsic height
			// times its minimum width, for example 800 by 600 gives 480000.
			if (size <= 0) {
				TouchImageView pagerView = viewPager.getCurrentView();
				if (pagerView != null && pagerView.getDrawable() != null) {
					Drawable drawable = pagerView.getDrawable();
					int hei = drawable.getIntrinsicHeight();
					int wid = drawable.getMinimumWidth();
					if (hei > 0 && wid > 0) {
						size = hei * wid;
					}
				}
			}

			referer = _url;
			imgSize = size;
			final String downloadUrl = _downloadUrl;
			// The file name is the text after the last slash, so ".../a/b/pic.jpg" gives
			// "pic.jpg"; a URL without a slash is used whole. Uri.decode is applied only to the
			// name shown in the dialog.
			final String fileNameString = _url.substring(_url.lastIndexOf("/") + 1);
			String filesize = BaseUtil.getFileSize2String(size);
			String messageString = String.format(this.getResources()
					.getString(R.string.ensure_download), Uri.decode(fileNameString),filesize);

			// When the version is not that exact string and BaseUtil reports an old download path,
			// the download is handed to AtlasEventAPI.downLoadImage and no dialog is shown.
			final boolean isOldVersion = !TextUtils.isEmpty(version) && version.equals("1.0.1");
			if (!isOldVersion) {
				if (BaseUtil.isOldPath(BaseUtil.getDownloadPath())) { // 老版本路径
					AtlasEventAPI.downLoadImage(fileNameString, downloadUrl, referer, imgSize);
					break;
				}
			}
			// A name that is already saved gets a redownload dialog that stores under a numbered
			// name instead of the original.
			if (ImageToSdcard.isDownload(fileNameString)) {
				messageString = this.getResources().getString(
						R.string.ensure_redownload);
				new AtlasDialog.Builder(this)
						.setTitle(R.string.download_file)
						.setMessage(messageString)
						.setGravity(Gravity.LEFT)
						.setPositiveButton(R.string.download_again,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {

										int count = 1;

										// Picks the first free name in the form name(1).ext,
										// name(2).ext and so on; a name without a dot gets the
										// number at its end.
										int dot = fileNameString.lastIndexOf(".") < 0 ? fileNameString.length()
												: fileNameString.lastIndexOf(".");
										String nname = fileNameString.substring(0,
												dot)
												+ "(" + count + ")"
												+ fileNameString.substring(dot);

										// For example, if pic.jpg and pic(1).jpg are both saved,
										// count stops at 2 and the name becomes pic(2).jpg.
										while (ImageToSdcard.isDownload(nname)) {
											count++;
											nname = fileNameString.substring(0,
													dot)
													+ "("
													+ count
													+ ")"
													+ fileNameString
															.substring(dot);
										}
										doDownload(referer, downloadUrl, nname, imgSize, isOldVersion);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface, int i) {

									}
								}
						)

						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						})
						.show();

			} else {
				new AtlasDialog.Builder(this)
						.setTitle(R.string.download_file)
						.setMessage(messageString)
						.setGravity(Gravity.LEFT)
						.setPositiveButton(R.string.download,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										doDownload(referer, downloadUrl, fileNameString, imgSize, isOldVersion);
									}
								})

						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface, int i) {
									}
								})

						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						}).show();
			}
			break;
		// Setting the static result to 1 before finishing lets an instance below this one, in its
		// onActivityResult, finish as well.
		case R.id.left_btn:
			Atlas_Result = 1;
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * First tries to save a bitmap for url straight away from ImageToSdcard.getBitmap; if that
	 * save fails, it loads the image through ImageLoad and saves it in the callback. Each outcome
	 * shows a toast and reports to AtlasEventAPI, with nulls and zero on failure.
	 */
	private void doDownload(String url, String downloadUrl, final String name, final long imgSize, boolean isOld) {

		Bitmap bm = ImageToSdcard.getBitmap(url, 0);
		if (ImageToSdcard.saveBitmapToSD(AtlasActivity.this, name, bm)) {
			String messageString = AtlasActivity.this.getResources().getString(R.string.img2sd_ok);
			Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT).show();
			AtlasEventAPI.onDownLoadBean(url, name, imgSize);
		} else {
			// The separate download URL is used only when the page URL is empty.
			if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(downloadUrl)) {
				url = downloadUrl;
			}
			// Copied to a final local so the callback reports the URL that was actually loaded.
			final String downUrl = url;
			ImageLoad imageLoad = ImageLoad.getInstence();
			ImageCallback imageCallback = new ImageCallback(new ImageCallback.ImgLoad() {
				@Override
				public void onLoadFinish(Bitmap bitmap) {
					int resid;
					String message;
					if (ImageToSdcard.saveBitmapToSD(AtlasActivity.this, name, bitmap)) {
						resid = R.string.img2sd_ok;
						message = AtlasActivity.this.getResources().getString(resid);
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						AtlasEventAPI.onDownLoadBean(downUrl, name, imgSize);
					} else {
						resid = R.string.img2sd_err;
						message = AtlasActivity.this.getResources().getString(resid);
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						AtlasEventAPI.onDownLoadBean(null, null, 0L);
					}
				}
			});
			Toast.makeText(AtlasActivity.this.getApplicationContext(),
					"\u5f00\u59cb\u4e0b\u8f7d\u56fe\u7247!",
					Toast.LENGTH_SHORT).show();
			// The load finishes later, so the save and its toast happen after this method returns.
			imageLoad.loadBitmap(AtlasActivity.this, url, imageCallback, 0, true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 1 closes this instance too, passing the same code to the one below it.
		if (Atlas_Result == 1) {
			Atlas_Result = 1;
			setResult(RESULT_OK);
			finish();
		} else if (Atlas_Result == 2) {
			if (mAtlasData != null && mAtlasData.urls != null
					&& mAtlasData.urls.size() > 0) {
				viewPager.setCurrentItem(mAtlasData.urls.size() - 1);
			}
		} else if (Atlas_Result == 3) {
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onBackPressed() {
		// Marks the result before the default back handling so that instances below this one
		// finish in their onActivityResult.
		Atlas_Result = 1;
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
