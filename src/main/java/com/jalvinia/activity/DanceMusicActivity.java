/*
 * Shows a two-tab dance music screen, "最新" and "最热", where each tab is a MusicPager loading a
 * different list endpoint, and separately fetches the song promotion list. initData starts that
 * request, builds the two pagers, and binds the ViewPager and the tab strip with the same title
 * array. The promotion reply is parsed with Gson into datas.
 */
package com.jalvinia.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvinia.R;
import com.jalvinia.adapter.BaseDetialAdapter;
import com.jalvinia.bean.HomePromoteList;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.view.BaseDetailPager;
import com.jalvinia.view.MusicPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DanceMusicActivity extends BaseActivity {

	@ViewInject (R.id.back_icon)
	ImageView backIcon;
	@ViewInject(R.id.toolbar_title)
	TextView toolBarTitle;

    View view;

	@ViewInject(R.id.viewpager)
	ViewPager mViewPager;
	@ViewInject(R.id.tabLayout)
	private SlidingTabLayout tabLayout;

	private List<BaseDetailPager> mPagerList;
	/**
	 * Tab titles; their order must match the pager order in initData.
	 */
	String[] arr = {"最新", "最热"};

	List<HomePromoteList.PromoteData> datas;

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_dance_music);
		ViewUtils.inject(this);
	}

	@Override
	protected void initListener() {
        toolBarTitle.setText("舞曲");
		backIcon.setOnClickListener(this);
	}

	@Override
	public void initData() {

        getNetPromoteList();

		mPagerList = new ArrayList<>();
		mPagerList.add(new MusicPager(this, GlobalContanst.DANCE_MUSIC_RECOMMEND_MORE,false));
		mPagerList.add(new MusicPager(this, GlobalContanst.DANCE_MUSIC_HOT_MORE,true));
		// Adapter and tab strip receive the same array, so page titles and tab labels stay
		// aligned.
		mViewPager.setAdapter(new BaseDetialAdapter(mPagerList, arr));
		tabLayout.setViewPager(mViewPager, arr);
	}

    @Override
    protected void processClick(View view) throws JSONException {

        switch (view.getId()){

            case R.id.back_icon:
                finish();
                break;

        }

    }

    /**
	 * 获取舞曲推荐列表
	 */

	private void getNetPromoteList() {
		// Appends "song" to the promotion list base URL to ask for song promotions.
		String url = GlobalContanst.HOME_PROMOTE_LIST + "song";
		OkHttpUtils.get().url(url).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
				.build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				// Errors are only logged, so datas keeps its previous value, which is null on
				// first load.
				e.printStackTrace();

			}

			@Override
			public void onResponse(String response) {
				HomePromoteList netPromoteData = null;
				try{
					// Malformed JSON is logged and netPromoteData stays null.
					netPromoteData = new Gson().fromJson(response, HomePromoteList.class);
				}catch (JsonSyntaxException e){
					e.printStackTrace();
				}

				// datas is replaced only when parsing succeeded and the response list is not null;
				// otherwise it keeps its previous value.
				if (netPromoteData != null && netPromoteData.getResponse() != null) {
					datas = netPromoteData.getResponse();
				}
			}
		});
	}


}
