/*
 * Plays one track in the background and shows its progress, with a paged grid of related videos
 * below it. The launching intent's extras fill the fields in initView, and initData starts
 * PlayMusicService with them and loads page 1 from the related-video URL. Later pages load when
 * the grid is scrolled to its end, and index, pageCount and mVideoList are shared between the
 * scroll listener and the HTTP callbacks. Playback time arrives through musicBroadcast, which is
 * registered in onStart and unregistered in onDestroy. Pause and stop are sent to the service as
 * broadcasts.
 */
package com.jalvinia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.adapter.VideoBaseAdapter;
import com.jalvinia.bean.Video;
import com.jalvinia.bean.VideoData;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.services.PlayMusicService;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.XgoTimeUtils;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class MusicPlayerOffActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	DownloadMusicManager downloadMusicManager = null;

	@ViewInject(R.id.toolbar_title)
	TextView toolBarTitle;
	@ViewInject(R.id.music_title)
	TextView musicTitle;
	@ViewInject(R.id.back_icon)
	ImageView backIcon;
	@ViewInject(R.id.right_icon)
	ImageView rightIcon;
	@ViewInject(R.id.music_author)
	TextView musicAuthor;

	@ViewInject(R.id.music_play)
	private ImageView musicPlay;

	@ViewInject(R.id.music_img)
	ImageView musicImg;

	@ViewInject(R.id.music_video)
	GridViewWithHeaderAndFooter mGridView;

	@ViewInject(R.id.current_time)
	TextView currentTime;
	@ViewInject(R.id.total_time)
	TextView totalTime;
	@ViewInject(R.id.seekbar)
	ProgressBar seekBar;

	@ViewInject(R.id.xg_video)
	RelativeLayout xgVideo;
	@ViewInject(R.id.cd_text)
	LinearLayout cdText;
	@ViewInject(R.id.hcpg)
	ProgressBar hcpg;
	@ViewInject(R.id.video_pg)
	ProgressBar videoPg;
	@ViewInject(R.id.swipe_refreshLayout)
	SwipeRefreshLayout refreshLayout;

	@ViewInject(R.id.cd)
	ImageView cdImg;

	ActionBar actionBar;

	String musicName;

	String playUrl;

	/**
	 * One full turn around the disc image's centre every 2500 ms, repeated forever; the linear
	 * interpolator keeps the speed constant.
	 */
	private Animation rotateAnim;

	/**
	 * Grows as pages arrive and is never cleared, so grid positions stay equal to indexes into it.
	 */
	ArrayList<Video> mVideoList = new ArrayList<Video>();

	String downloadUrl;
	String singer;
	String musicImgPath;
	String mUrl;
	/**
	 * Total page count from the last successful response; it stays 0 until one arrives, which
	 * blocks paging beyond page 1.
	 */
	int pageCount;
	/**
	 * Page most recently requested; page 1 is requested from initData.
	 */
	int index = 1;

	VideoBaseAdapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.music_player_activity);

		ViewUtils.inject(this);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.head_music, null);
		// A second injection pass against the inflated header binds the annotated fields whose
		// views live in head_music rather than the main layout.
		ViewUtils.inject(this, headerView);
		mGridView.addHeaderView(headerView);

		cdText.setVisibility(View.GONE);
		hcpg.setVisibility(View.GONE);
		toolBarTitle.setText("正在播放");
		rightIcon.setVisibility(View.GONE);

		Intent intent = getIntent();
		mUrl = intent.getStringExtra("videoUrl");
		musicName = intent.getStringExtra("musicName");
		playUrl = intent.getStringExtra("playUrl");
		downloadUrl = intent.getStringExtra("downloadUrl");
		singer = intent.getStringExtra("singer");
		musicImgPath = intent.getStringExtra("musicImg");

		rotateAnim = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		rotateAnim.setInterpolator(new LinearInterpolator());

		rotateAnim.setRepeatCount(Animation.INFINITE);

		rotateAnim.setFillAfter(true);

		rotateAnim.setDuration(2500);

		cdImg.startAnimation(rotateAnim);

		// Without a network only the related-video area is hidden; initData still sends the
		// request if a URL was passed.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			xgVideo.setVisibility(View.GONE);
		}

		rightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		refreshLayout.setOnRefreshListener(this);
		musicPlay.setOnClickListener(this);
		// Pull-to-refresh is disabled, so the layout serves only as a spinner that paging turns on
		// through setRefreshing(true).
		refreshLayout.setEnabled(false);
		backIcon.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		musicTitle.setText(musicName);
		musicAuthor.setText(singer);

		Glide.with(this).load(musicImgPath)
				.placeholder(R.mipmap.dance_music_default).into(musicImg);

		Intent intent = new Intent(this, PlayMusicService.class);
		intent.putExtra("playUrl", playUrl);
		intent.putExtra("musicName", musicName);

		// The shared playing flag is set before the service starts so that onResume and
		// processClick show the pause icon and spinning disc from the start.
		application.isPlaying = true;
		startService(intent);

		downloadMusicManager = DownloadMusicService
				.getDownloadMusicManager(this);

		refreshLayout.setColorSchemeResources(R.color.accent,
				R.color.blue_primary);

		adapter = new VideoBaseAdapter();
		mGridView.setAdapter(adapter);
		// With no related-video URL no request is made and the grid stays empty.
		if (!StringUtil.isNull(mUrl)) {
			getDataForServer(1);
		}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position comes from the header-wrapped grid, which has already subtracted the
				// header row's cells, so it is the index in mVideoList.
				Video video = mVideoList.get(position);
				BasePromote.toPlayVideo(MusicPlayerOffActivity.this,
						String.valueOf(video.getId()));

			}
		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					// Fires only when the list end is in view; with 20 videos loaded the check
					// passes only when the last visible position is 21.
					if ((mGridView.getLastVisiblePosition() - 1) == mVideoList
							.size()) {
						// The page number is raised before the bounds check, and onError rolls it
						// back if that request fails.
						index++;
						if (index <= pageCount && !StringUtil.isNull(mUrl)) {
							refreshLayout.setRefreshing(true);
							getDataForServer(index);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	// 创建广播接收器
	BroadcastReceiver musicBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Current position is written to both the bar and the text; the TOTAL_TIME branch sets
			// the bar's maximum from the same unit.
			if (action.equals(GlobalContanst.CURRENT_TIME)) {
				int time = intent.getIntExtra("currentTime", 0);
				seekBar.setProgress(time);
				currentTime.setText(XgoTimeUtils.duration2Str(time));

			} else if (action.equals(GlobalContanst.TOTAL_TIME)) {
				seekBar.setMax(intent.getIntExtra("TOTAL_TIME", 0));
				totalTime.setText(XgoTimeUtils.duration2Str(intent.getIntExtra(
						"TOTAL_TIME", 0)));
			}
		}
	};

	/*
	 * 注册广播接收器
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalContanst.PROGRESS_BAR_VIEW);
		intentFilter.addAction(GlobalContanst.CURRENT_TIME);
		intentFilter.addAction(GlobalContanst.TOTAL_TIME);
		registerReceiver(musicBroadcast, intentFilter);
	}

	private void getDataForServer(final int index) {
		// Paging parameters are appended with "&", so mUrl must already carry a query string.
		String url = mUrl + "&page=" + index + "&pagesize=" + GlobalContanst.PAGE_SIZE;
		// The cookie header is "_uauth=" plus the stored token, then ";" and the stored device
		// value, each read with "" as the default.
		OkHttpUtils
				.get()
				.url(url)
				.addHeader(
						GlobalContanst.COOKIE,
						"_uauth="
								+ PreUtils.getString(MusicPlayerOffActivity.this, "_uauth",
										"")
								+ ";"
								+ PreUtils.getString(MusicPlayerOffActivity.this, "device",
										""))
				.build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						// Restores the page counter only if no newer page was requested meanwhile
						// and the failed page was not the first, so a retry can ask for the same
						// page again.
						if (index > 1 && MusicPlayerOffActivity.this.index == index) {
							MusicPlayerOffActivity.this.index = index - 1;
						}
						videoPg.setVisibility(View.GONE);
						refreshLayout.setRefreshing(false);
						// With nothing loaded at all, the grid is disabled and the related-video
						// section hidden.
						if (mVideoList.isEmpty()) {
							mGridView.setEnabled(false);
							xgVideo.setVisibility(View.GONE);
						}
					}

					@Override
					public void onResponse(String response) {
						// The spinner is stopped before parsing, so a malformed body still leaves
						// the UI idle; parse errors fall into the catch.
						refreshLayout.setRefreshing(false);
						videoPg.setVisibility(View.GONE);
						try {
							VideoData mVideoData = gson.fromJson(response,
									VideoData.class);
							// Only errno "0" counts as success; other codes leave the list,
							// pageCount and adapter unchanged.
							if (mVideoData.getErrno().equals("0")) {
								pageCount = mVideoData.getPage().getPagecount();
								ArrayList<Video> entityList = mVideoData.response;
								if (entityList.size() > 0) {
									mVideoList.addAll(entityList);
									adapter.updateData(mVideoList,
											MusicPlayerOffActivity.this);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void processClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_icon:
			this.finish();
			break;
		case R.id.music_play:
			// The branch is chosen from application.isPlaying as it stands before the broadcast;
			// this method does not change the flag.
			if (application.isPlaying) {
				musicPlay.setImageResource(R.mipmap.icon_mplay);
				toolBarTitle.setText("已暂停");
				cdImg.clearAnimation();
			} else {
				musicPlay.setImageResource(R.mipmap.icon_pause);
				toolBarTitle.setText("正在播放");
				cdImg.startAnimation(rotateAnim);
			}
			intent.setAction(GlobalContanst.ACTION_PLAY_MUSIC);
			sendBroadcast(intent);
			break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Matches the icon, title and disc animation to the shared playing flag each time the
		// screen returns.
		if (!application.isPlaying) {
			musicPlay.setImageResource(R.mipmap.icon_mplay);
			toolBarTitle.setText("已暂停");
			cdImg.clearAnimation();
		} else {
			musicPlay.setImageResource(R.mipmap.icon_pause);
			toolBarTitle.setText("正在播放");
			cdImg.startAnimation(rotateAnim);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh is disabled, so this only stops any spinner that might be showing.
		refreshLayout.setRefreshing(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Leaving the screen stops playback through a broadcast before the receiver is
		// unregistered.
		Intent intent = new Intent();
		intent.setAction(GlobalContanst.ACTION_STOP_MUSIC);
		sendBroadcast(intent);
		unregisterReceiver(musicBroadcast);
	}

	@Override
	public void onPause() {
		super.onPause();
		musicPlay.setImageResource(R.mipmap.icon_pause);
		toolBarTitle.setText("正在播放");
		cdImg.startAnimation(rotateAnim);
	}
}
