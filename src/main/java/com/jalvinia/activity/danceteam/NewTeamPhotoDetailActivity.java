/*
 * Shows one team photo with its comments: the photo id comes from the launching intent, a first
 * request fills a list header with the photo, its publisher, like and comment counts and the first
 * comments, and later requests page more comments into the same list. The shared mDatas list backs
 * PingLunAdapter, so header comments, paged comments and newly posted comments all land in it.
 * isHeadOk gates paging: refresh and load-more do nothing until the header request succeeds.
 * pgstart holds the current comment page, and failed load-more requests roll it back. A comment
 * box, shown only after the header loads, posts text typed by the user or filled in by voice
 * recognition.
 */
package com.jalvinia.activity.danceteam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.activity.danceteam.adapter.PingLunAdapter;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UIUtils;
import com.jalvinia.weight.XListView;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTeamPhotoDetailActivity extends NewBaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Clicking it finishes the activity.
	 */
	private ImageButton mBackIcon;
	private XListView xListView;
	private LinearLayout linearLayout;
	private ProgressBar load_progress;

	/**
	 * Zero-based comment page index sent as pgstart; refresh resets it and each load-more advances
	 * it by one.
	 */
	private int pgstart = 0;
	private PingLunAdapter adapter;
	private List<Map<String, String>> mDatas;
	private String photoId;
	/**
	 * Stays false until the header request returns code "0", and until then onRefresh and
	 * onLoadMore only stop the list indicators.
	 */
	private boolean isHeadOk;// 头部是否加载完成
	private LinearLayout comment_layout;
	private ImageView voice;
	private Button comment_btn;
	private EditText comment_edit;
	/**
	 * Gathers partial voice recognition results until the last one of a session arrives.
	 */
	private StringBuffer mTextBuffer = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_team_photo_detail);

		// The views must be looked up before initListener and initData, which both use them.
		initView();

		initListener();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The photo id is read from the "id" extra and is used by every request below.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			photoId = bundle.getString("id");

		} else {
			showToast("读取数据失败。。。");
			finish();
		}

		mDatas = new ArrayList<Map<String, String>>();
		adapter = new PingLunAdapter(this, mDatas);
		adapter.setIsPadding(true);
		xListView.setAdapter(adapter);
		// Set before the header request so that pulling the list cannot start paging comments
		// first.
		isHeadOk = false;
		getHeaderFromUrl();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		mBackIcon.setOnClickListener(this);
		comment_btn.setOnClickListener(this);
		voice.setOnClickListener(this);

		xListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StringUtil.HideKeyboard(comment_edit);
				// Returning false leaves the event to the list, so touching it hides the keyboard
				// and the list still scrolls.
				return false;
			}
		});

		comment_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text of only whitespace counts as empty, matching the trim check done before
				// sending.
				if (TextUtils.isEmpty(s.toString().trim())) {
					comment_btn.setBackgroundResource(R.drawable.radius_button);
				} else {
					comment_btn.setBackgroundResource(R.drawable.radius_red);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Registered through the static setter here, before setHeadData gives any grid an adapter.
		NineGridView.setImageLoader(new GlideImageLoader());
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mBackIcon = (ImageButton) findViewById(R.id.back_icon);
		TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
		toolbar_title.setText("照片详情");
		xListView = (XListView) findViewById(R.id.XListView);
		xListView.setAutoLoadEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);

		xListView.setXListViewListener(this);

		// Empty vertical container added as the list header; setHeadData later inflates the photo
		// view into it.
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		xListView.addHeaderView(linearLayout);
		xListView.setVisibility(View.VISIBLE);

		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		// The spinner stays visible until the header request ends, whether it fails or not.
		load_progress.setVisibility(View.VISIBLE);

		comment_layout = (LinearLayout) findViewById(R.id.comment_layout);
		// Hidden until the header has loaded, so no comment can be sent before that.
		comment_layout.setVisibility(View.GONE);
		voice = (ImageView) findViewById(R.id.voice);
		comment_edit = (EditText) findViewById(R.id.comment_edit);
		comment_btn = (Button) findViewById(R.id.comment_btn);
	}

	@Override
	public void onRefresh() {
		if (isHeadOk) {
			getDataFromUrl(true);
		} else {
			// Without this call the pull indicator would keep spinning while the header is
			// missing.
			xListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (isHeadOk) {
			getDataFromUrl(false);
		} else {
			xListView.stopLoadMore();
		}
	}

	/**
	 * 从服务器加载头部
	 */
	private void getHeaderFromUrl() {
		// The response is parsed into a list of maps, and code "0" in the first map means the
		// "data" value holds the photo.
		OkHttpUtils.get()
				.url(GlobalContanst.NEW_TEAM_PHOTO_DETAIL + "?photo_id="
						+ photoId)
				.addHeader(GlobalContanst.COOKIE,
						GlobalContanst.getCookie(this)).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						showToast("网络异常，请稍后重试");
						load_progress.setVisibility(View.GONE);
					}

					@Override
					public void onResponse(String response) {
						List<Map<String, String>> lists1 = JsonUtils
								.getListMapByJson(response);
						// An empty parse result neither shows a message nor unlocks paging; only
						// the spinner is hidden.
						if (lists1.size() > 0) {
							Map<String, String> map1 = lists1.get(0);
							String code = map1.get("code");
							if ("0".equals(code)) {
								String data = map1.get("data");
								setHeadData(data);
								comment_layout.setVisibility(View.VISIBLE);
								isHeadOk = true;
							} else {
								showToast(map1.get("msg"));
							}
						}
						load_progress.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Fills the inflated photo view from the first map in data and appends it to the list header;
	 * nothing is added when data parses to an empty list.
	 */
	private void setHeadData(String data) {
		List<Map<String, String>> lists2 = JsonUtils.getListMapByJson(data);
		if (lists2.size() > 0) {
			View view = View.inflate(this, R.layout.adapter_new_team_photo,
					null);
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView time = (TextView) view.findViewById(R.id.time);
			final TextView zan = (TextView) view.findViewById(R.id.ic_zan);
			TextView watch = (TextView) view.findViewById(R.id.ic_watch);
			TextView msg = (TextView) view.findViewById(R.id.ic_msg);
			TextView videoTitle = (TextView) view
					.findViewById(R.id.video_title);
			ListView commentList = (ListView) view.findViewById(R.id.c_list);
			LinearLayout dianzan = (LinearLayout) view
					.findViewById(R.id.dianzan);
			final ImageView iconzan = (ImageView) view
					.findViewById(R.id.iconzan);
			TextView vMore = (TextView) view.findViewById(R.id.v_more);
			TextView share = (TextView) view.findViewById(R.id.ic_share);
			TextView video_content = (TextView) view
					.findViewById(R.id.video_content);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.re_list);
			NineGridView nineGrid = (NineGridView) view
					.findViewById(R.id.nineGrid);

			TextView report = (TextView) view.findViewById(R.id.report);

			Map<String, String> map2 = lists2.get(0);
			String id = map2.get("id");
			final String remark = map2.get("remark");
			final String isLike = map2.get("is_like");
			final String likeCount = map2.get("like_count");
			String commentCount = map2.get("comment_count");
			String addTime = map2.get("add_time");
			String publisher = map2.get("publisher");
			String avatarM = map2.get("avatar_m");
			String guestbook = map2.get("guestbook");
			String tImg = map2.get("t_img");
			String sImg = map2.get("s_img");

			String uid = map2.get("uid");

			// The shared item layout's own comment list, share, more and report controls are
			// hidden on this screen.
			commentList.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
			vMore.setVisibility(View.GONE);

			report.setVisibility(View.GONE);
			Glide.with(this).load(avatarM).asBitmap().dontAnimate()
					.into(avatar);
			name.setText(publisher);
			time.setText(addTime);
			videoTitle.setText(remark);
			if (TextUtils.isEmpty(remark.trim())) {
				videoTitle.setVisibility(View.GONE);
			} else {
				videoTitle.setVisibility(View.VISIBLE);
			}
			video_content.setVisibility(View.GONE);
			zan.setText(likeCount);
			msg.setText(commentCount);
			// Only the exact string "true" shows the liked icon.
			iconzan.setImageResource("true".equals(isLike) ? R.mipmap.i_zan_yes
					: R.mipmap.i_zan_no);

			List<Map<String, String>> lists3 = JsonUtils
					.getListMapByJson(guestbook);
			// The comments embedded in the header response become the first rows of the list.
			mDatas.addAll(lists3);
			adapter.notifyDataSetChanged();

			List<Map<String, String>> timgs = JsonUtils.getListMapByJson(tImg);
			List<Map<String, String>> simgs = JsonUtils.getListMapByJson(sImg);
			ArrayList<ImageInfo> imageInfo = new ArrayList<>();
			// Thumbnail and large image lists are paired by index up to the shorter one, so 3
			// thumbnails and 2 large images give 2 grid cells.
			int min = Math.min(timgs.size(), simgs.size());
			for (int i = 0; i < min; i++) {
				ImageInfo info = new ImageInfo();
				String url = timgs.get(i).get("");
				info.setThumbnailUrl(url);
				info.setBigImageUrl(simgs.get(i).get(""));

				imageInfo.add(info);
			}
			nineGrid.setAdapter(new NineGridViewClickAdapter(this, imageInfo));

			final String finalId = id;
			dianzan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isLike is the value captured when the header loaded, so the check uses that
					// server state.
					if ("true".equals(isLike)) {
						UIUtils.showToast("您已经点过赞了");
					} else {
						OkHttpUtils
								.post()
								.url(GlobalContanst.NEW_TEAM_PHOTO_ITEM_LIKE)
								.addHeader(
										GlobalContanst.COOKIE,
										"_uauth=" + PreUtils.getString(NewTeamPhotoDetailActivity.this, "_uauth", "") + ";"
												+ PreUtils.getString(NewTeamPhotoDetailActivity.this, "device", ""))
								.addParams("type", "photo")
								.addParams("typeid", finalId).build()
								.execute(new StringCallback() {
									@Override
									public void onError(Request request,
											Exception e) {
										showToast("点赞失败，请稍后再试");
									}

									@Override
									public void onResponse(String response) {
										try {
											JSONObject object = new JSONObject(response);
											// The server message is shown for every parsed reply,
											// whatever its code.
											showToast(object.getString("msg"));
											if ("0".equals(object.getString("code"))) {
												iconzan.setImageResource(R.mipmap.xiaozan2);
												// Both axes scale 1.5, then 2, then back to 1 over
												// 1000 ms; the icon is switched to the liked image
												// once the animation ends.
												PropertyValuesHolder scaleXHolder = PropertyValuesHolder
														.ofFloat("scaleX", 1.5f, 2f, 1f);
												PropertyValuesHolder scaleYHolder = PropertyValuesHolder
														.ofFloat("scaleY", 1.5f, 2f, 1f);
												ObjectAnimator objectAnimator = ObjectAnimator
														.ofPropertyValuesHolder(iconzan,
																scaleXHolder,scaleYHolder)
														.setDuration(1000);
												objectAnimator
														.addListener(new AnimatorListenerAdapter() {
															@Override
															public void onAnimationEnd(
																	Animator animation) {
																super.onAnimationEnd(animation);
																iconzan.setImageResource(R.mipmap.i_zan_yes);
															}
														});

												objectAnimator.start();

											}

											// A count containing 万 is not a plain integer for
											// Integer.parseInt, so it is left as shown; otherwise,
											// for example, "12" becomes "13".
											if (likeCount.indexOf("万") == -1
													&& "false".equals(isLike)) {
												// 只要满足以上条件就可以将点赞数加一
												zan.setText("" + (Integer.parseInt(likeCount) + 1));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
				}

			});

			linearLayout.addView(view);
		}
	}

	/**
	 * 从服务器加载评论列表
	 */
	private void getDataFromUrl(final boolean isRefresh) {
		// Refresh restarts at page 0; load-more asks for the next page, for example going from 1
		// to 2.
		if (isRefresh) {
			pgstart = 0;
		} else {
			pgstart++;
		}
		OkHttpUtils
				.get()
				.url(GlobalContanst.NEW_TEAM_PHOTO_LIST_PINGLUN
						+ "?type=photo&orderby=hits&typeid=" + photoId
						+ "&pgoffset=20&pgstart=" + pgstart)
				.addHeader(GlobalContanst.COOKIE,
						GlobalContanst.getCookie(this)).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						// Undoing the increment lets the next load-more ask for the same page
						// again, for example 2 goes back to 1.
						if (!isRefresh) {
							// 失败返回减1
							pgstart--;
						}
						xListView.stopRefresh();
						xListView.stopLoadMore();
						showToast("服务异常，请返回或重试");
					}

					@Override
					public void onResponse(String response) {
						List<Map<String, String>> lists = JsonUtils
								.getListMapByJson(response);
						if (lists.size() > 0) {
							Map<String, String> map = lists.get(0);
							String code = map.get("code");
							if ("0".equals(code)) {
								String data = map.get("data");
								List<Map<String, String>> lists1 = JsonUtils
										.getListMapByJson(data);
								// An empty page leaves the list unchanged, so a refresh that
								// returns nothing keeps the old rows.
								if (lists1.size() > 0) {
									if (isRefresh) {
										// 刷新的话，把原来的数据清理掉
										mDatas.clear();
									}
									mDatas.addAll(lists1);
									adapter.notifyDataSetChanged();
								} else if (isRefresh) {
								}
							} else {
								if (!isRefresh) {
									// 失败返回减1
									pgstart--;
									showToast(map.get("msg"));
								}
							}
						} else {
							if (!isRefresh) {
								// 失败返回减1
								pgstart--;
							}
						}

						// Both stops are called because the callback does not track which gesture
						// started the request.
						xListView.stopRefresh();
						xListView.stopLoadMore();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;
		case R.id.voice:
			StringUtil.voiceListen(this, mRecoListener);
			break;
		case R.id.comment_btn:
			// An empty stored _uauth preference is treated as not logged in, and nothing is sent.
			if (StringUtil.isNull(PreUtils.getString(this, "_uauth", ""))) {
				showToast("未登陆，请先登录");
			} else {

				String msg = comment_edit.getText().toString().trim();
				if (!TextUtils.isEmpty(msg)) {
					StringUtil.HideKeyboard(comment_edit);
					onTextSend(msg);

				} else {
					showToast("请输入想说的话");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the comment for this photo, and on code "0" clears the input and shows the comment
	 * locally instead of reloading the list.
	 */
	public void onTextSend(final String msg) {
		OkHttpUtils
				.post()
				.url(GlobalContanst.NEW_TEAM_PHOTO_ITEM_PINGLUN)
				.addHeader(GlobalContanst.COOKIE,
						GlobalContanst.getCookie(this))
				.addParams("type", "photo").addParams("typeid", photoId)
				.addParams("content", msg).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						showToast("评论失败，请稍后再试");
					}

					@Override
					public void onResponse(String response) {
						List<Map<String, String>> lists = JsonUtils
								.getListMapByJson(response);
						if (lists.size() > 0) {
							Map<String, String> map = lists.get(0);
							String code = map.get("code");
							if ("0".equals(code)) {
								comment_edit.setText("");
								doPingLunSuccess(msg);

							} else {
								showToast(map.get("msg"));
							}
						}
					}
				});
	}

	/**
	 * The new row is built only from the stored nickname and the sent text, then put at index 0 so
	 * it shows at the top.
	 */
	private void doPingLunSuccess(String msg) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", PreUtils.getString(this, "nickname", ""));
		map.put("content", msg);
		mDatas.add(0, map);
		adapter.notifyDataSetChanged();
	}

	private RecognizerDialogListener mRecoListener = new RecognizerDialogListener() {

		// 返回结果
		@Override
		public void onResult(RecognizerResult result, boolean isLast) {

			// Each partial result is appended and the whole buffer replaces the edit box text, so
			// typed text is overwritten.
			String text = StringUtil.parseVoice(result.getResultString());
			mTextBuffer.append(text);

			comment_edit.setText(mTextBuffer.toString());

			// 最后一条时，清空mTextBuffer
			if (isLast) {
				// A fresh buffer keeps the next recognition session from repeating the earlier
				// text.
				mTextBuffer = new StringBuffer();
			}
		}

		// 识别发生错误
		@Override
		public void onError(SpeechError error) {
			
		}
	};
	
	/**
	 * Loads grid images through Glide with a default team image as placeholder and error image,
	 * caching both source and resized data on disk.
	 */
	private class GlideImageLoader implements NineGridView.ImageLoader {
		
		@Override
		public void onDisplayImage(Context context, ImageView imageView, String url) {
			Glide.with(context).load(url).placeholder(R.mipmap.team_default).error(R.mipmap.team_default).
					diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
		}
		
		@Override
		public Bitmap getCacheImage(String url) {
			// Returning null means the grid gets no cached bitmap from this loader.
			return null;
		}
	}

}
