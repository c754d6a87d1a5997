/*
 * Searches songs and albums for a keyword fixed at construction and lists up to 50 results from a
 * single request that initData sends. The reply is parsed into DanceMusicData, its response list
 * is kept in musicList and shown through the inner DanceAdapter. Tapping a row opens
 * DanceMusicListActivity with that item as an extra. initViews must run first, because initData
 * uses the injected list, empty layout and progress bar.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.DanceMusicListActivity;
import com.jalvinia.bean.DanceMusicData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

public class SerachMusic extends BaseDetailPager{

	@ViewInject(R.id.listView)
	ListView listView;
	@ViewInject(R.id.empty_layout)
	RelativeLayout emptyLayout;
	@ViewInject(R.id.load_progress)
	ProgressBar progressBar;

	DanceMusicData danceMusicData;
	List<DanceMusicData.DanceMusic> musicList;
	DanceAdapter danceAdapter;
	/**
	 * Set once in the constructor; the pager runs one search for it.
	 */
	String keywords;

	public SerachMusic(Activity activity, String keywords) {
		super(activity);
		this.keywords = keywords;
	}

	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.base_listview, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		// When StringUtil.isNull holds for the keyword, nothing is requested and no click listener
		// is installed.
		if (!StringUtil.isNull(keywords)) {
			progressBar.setVisibility(View.VISIBLE);
			// One request only: type=song_album, page 1, pagesize 50, with no later pages.
			String url = GlobalContanst.SEARCH_LIST + "?type=song_album&page=1&keywords=" + keywords+"&pagesize=50";
			OkHttpUtils
					.get()
					.url(url)
					.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity,"_uauth","") + ";" + PreUtils.getString(mActivity,"device",""))
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Request request, Exception e) {
							progressBar.setVisibility(View.GONE);
							// On failure the list is hidden but the empty layout is not shown, so
							// the snackbar is the only message.
							listView.setVisibility(View.GONE);
							StringUtil.getSnackbar(listView,
									mActivity.getString(R.string.network_error));
						}
						@Override
						public void onResponse(String response) {
							progressBar.setVisibility(View.GONE);
							try {
								danceMusicData = gson.fromJson(response, DanceMusicData.class);
								// errno arrives as a string, so it is compared with "0"; for any
								// other value nothing more happens after the spinner is hidden.
								if (danceMusicData.getErrno().equals("0")) {
									// A missing or empty response list shows the empty layout and
									// a not-found snackbar.
									if (danceMusicData.response == null || danceMusicData.response.size() == 0) {
										emptyLayout.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										StringUtil.getSnackbar(listView,"未找到相关舞曲");
									} else {
										// The adapter wraps musicList itself, so click positions
										// map straight into the same list.
										musicList = danceMusicData.response;
										danceAdapter = new DanceAdapter(musicList);
										listView.setAdapter(danceAdapter);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// The listener is set right after the request goes out, before any reply; it reads
			// musicList, which is filled only by a successful reply.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mActivity, DanceMusicListActivity.class);
					DanceMusicData.DanceMusic danceMusic = musicList.get(position);
					intent.putExtra("danceMusic", danceMusic);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
		}
	}

	/**
	 * Read-only adapter over the list it is given; item ids are just positions.
	 */
	class DanceAdapter extends BaseAdapter {

		List<DanceMusicData.DanceMusic> danceMusicList;

		public DanceAdapter(List<DanceMusicData.DanceMusic> danceMusicList) {

			this.danceMusicList = danceMusicList;

		}

		@Override
		public int getCount() {
			return danceMusicList.size();
		}

		@Override
		public Object getItem(int position) {
			return danceMusicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 拿到要显示条目的数据（模型）
			DanceMusicData.DanceMusic item;
			item = danceMusicList.get(position);

			// A new item_music row is inflated on every call and convertView is ignored, so rows
			// share no state between positions.
			View view = View.inflate(mActivity, R.layout.item_music, null);

			ImageView mMusicImg = (ImageView) view.findViewById(R.id.music_img);
			TextView mMusicTitle = (TextView) view.findViewById(R.id.music_title);
			TextView mMusicTotal = (TextView) view.findViewById(R.id.music_total);
			TextView mMusicFrom = (TextView) view.findViewById(R.id.music_from);
			TextView view_download = (TextView) view.findViewById(R.id.view_download);

			mMusicTitle.setText(item.getTitle());
			// The download label is INVISIBLE and keeps its space, while the total field is GONE
			// and collapses.
			view_download.setVisibility(View.INVISIBLE);
			mMusicTitle.setTextSize(16.0f);
			// The default image is set first, then Glide loads thumb into the view, showing its
			// own placeholder until the image arrives.
			mMusicImg.setImageResource(R.mipmap.dance_music_default);
			Glide.with(mActivity).load(item.thumb).placeholder(R.mipmap.video_default).into(mMusicImg);
			// view_count is shown followed by the 次试听 suffix.
			mMusicFrom.setText(item.view_count+"次试听");
			mMusicTotal.setVisibility(View.GONE);
			return view;
		}
	}
}
