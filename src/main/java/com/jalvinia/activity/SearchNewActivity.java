/*
 * Runs a keyword search screen whose results live in three fragment tabs: video, dance team and
 * dance music. initData creates the fragments once, binds them to the pager and loads the tag
 * list. Each later search passes the keyword to all three fragments. Typed text, a tapped history
 * row and a tapped tag all lead to search, which also stores the keyword in a local history of at
 * most eight entries. Tags are fetched from a network endpoint, and the response and its hour are
 * cached in preferences so a reopen within the same hour parses the cache. The DAO assigned in
 * initListener is shared by the history methods, and the keyword is published on
 * application.searchWords until onDestroy overwrites it.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvinia.R;
import com.jalvinia.adapter.SearchHisAdapter;
import com.jalvinia.adapter.SearchNewAdapter;
import com.jalvinia.bean.HomePromoteList;
import com.jalvinia.db.SearchBean;
import com.jalvinia.db.SearchDaoImpl;
import com.jalvinia.fragment.SearchDanceMusicFragment;
import com.jalvinia.fragment.SearchDanceTeamFragment;
import com.jalvinia.fragment.SearchVideoFragment;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.XgoTimeUtils;
import com.jalvinia.view.BaseDetailPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONException;

public class SearchNewActivity extends BaseActivity {
	// 流布局
	@ViewInject(R.id.search_keywords)
	TagGroup tagGroup;
	// 搜索输入框
	@ViewInject(R.id.search_content)
	EditText searchTxt;
	// 返回键
	@ViewInject(R.id.bck)
	ImageView bck;
	// 开始搜索按钮
	@ViewInject(R.id.search_btn)
	TextView searchBtn;
	// 清空输入
	@ViewInject(R.id.microphone)
	ImageView micro;
	// 搜索历史
	@ViewInject(R.id.search_his_lv)
	ListView mListView;
	// 布局
	@ViewInject(R.id.layout)
	LinearLayout mLinearLayout;

	// 分类
	@ViewInject(R.id.vp_viewPager)
	ViewPager mViewPager;
	@ViewInject(R.id.tabLayout)
	private SlidingTabLayout tabLayout;
	// 分类页面的集合
	private List<Fragment> fragments;

	private List<BaseDetailPager> mPageList;

	/**
	 * Created in initData and kept for the activity's life, so search can call them directly.
	 */
	private SearchVideoFragment searchVideoFragment;
	private SearchDanceTeamFragment searchDanceTeamFragment;
	private SearchDanceMusicFragment searchDanceMusicFragment;

	/**
	 * Tab titles, one per fragment, in the order the fragments are added in initData.
	 */
	String[] arr = { "视频", "舞队", "舞曲" };
	String keywords;
	SearchHisAdapter mSearchHisAdapter;

	/**
	 * Captured once at construction. The hour check in initData and the hour saved by getSearchTag
	 * both use this instant.
	 */
	Date date = new Date();

	SearchDaoImpl draftDaoImpl;
	/**
	 * One bean is reused for every insert in addSearchHis, with its title overwritten each time.
	 */
	SearchBean draftBean = new SearchBean();

	/**
	 * Backing list for mSearchHisAdapter, refilled in place by getSearchHis.
	 */
	List<SearchBean> list = new ArrayList<SearchBean>();;
	List<SearchBean> draftBeanList;

	String[] keyArr;

	List<HomePromoteList.PromoteData> datas;

	/**
	 * Launcher that needs only a Context. No extras are put on the intent.
	 */
	public static void goSearchNewActivity(Context context) {
		Intent intent = new Intent(context, SearchNewActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		// No soft input mode is set here. The keyboard is shown explicitly only from the clear
		// control in processClick.
		setContentView(R.layout.activity_search_new);
		ViewUtils.inject(this);
	}

	@Override
	protected void initListener() {
		/**
		 * 搜索历史
		 */
		draftDaoImpl = SearchDaoImpl.getInstance(this);
		draftBeanList = draftDaoImpl.queryAllDrafInfo();

		searchTxt.addTextChangedListener(watcher);
		searchBtn.setOnClickListener(this);
		micro.setOnClickListener(this);
		bck.setOnClickListener(this);
		tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
			@Override
			public void onTagClick(String tag) {
				// The search runs before setText, and setText only fires the text watcher, not
				// another search.
				keywords = tag;

				search(keywords);

				searchTxt.setText(keywords);
				mLinearLayout.setVisibility(View.GONE);
				StringUtil.HideKeyboard(searchBtn);
				// Only these two tag titles send an analytics event.
				if (keywords.equals("新舞教学")) {
					MobclickAgent.onEvent(SearchNewActivity.this, "search_new_dance_teaching");
				} else if (keywords.equals("99课堂")) {
					MobclickAgent.onEvent(SearchNewActivity.this, "search_99classroom ");
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's word, from the adapter's own list (a delete in a row shortens it).
				String word = ((SearchBean) mSearchHisAdapter.getItem(position)).getTitle();

				search(word);

				searchTxt.setText(word);
				mLinearLayout.setVisibility(View.GONE);
				StringUtil.HideKeyboard(searchBtn);
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StringUtil.HideKeyboard(v);
				// Returning false keeps list scrolling and item clicks working after the keyboard
				// is hidden.
				return false;
			}
		});
		tagGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StringUtil.HideKeyboard(v);
				// Returning true consumes touches that reach the tag group itself.
				return true;
			}
		});

		searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				keywords = searchTxt.getText().toString();
				// Blank input only shows a snackbar, and nothing is searched or stored.
				if (StringUtil.isNull(keywords)) {
					StringUtil.getSnackbar(searchBtn, "请输入搜索关键字。");
				} else {
					StringUtil.HideKeyboard(v);
					mLinearLayout.setVisibility(View.GONE);

					search(searchTxt.getText().toString());
				}

				// Returns true for every action id, so the editor action is always marked handled.
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		mSearchHisAdapter = new SearchHisAdapter();
		mListView.setAdapter(mSearchHisAdapter);
		getSearchHis();
		// The cache is refreshed only when the stored hour differs from the current one. Example:
		// stored 14 and now 15 fetches; stored 15 and now 15 parses the saved "tagResponse".
		if (PreUtils.getInt(this, "hour", 0) != XgoTimeUtils.getHour(date)) {
			getSearchTag();
		} else {
			if (!StringUtil.isNull(PreUtils.getString(this, "tagResponse", ""))) {
				analysisJson(PreUtils.getString(this, "tagResponse", ""));
			}
		}
		// 初始化fragment
		fragments = new ArrayList<Fragment>();
		// search null-checks each of these, so it can be called before they exist without failing.
		searchVideoFragment = new SearchVideoFragment();
		searchDanceTeamFragment = new SearchDanceTeamFragment();
		searchDanceMusicFragment = new SearchDanceMusicFragment();

		fragments.add(searchVideoFragment);
		fragments.add(searchDanceTeamFragment);
		fragments.add(searchDanceMusicFragment);

		// The fragments are handed to SearchNewAdapter together with the activity's support
		// fragment manager.
		SearchNewAdapter adapter = new SearchNewAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		// With three pages, a limit of 3 keeps every fragment alive off screen, so each keeps its
		// results while not selected.
		mViewPager.setOffscreenPageLimit(3);
		// Titles come from arr, so keep its length equal to the number of fragments added above.
		tabLayout.setViewPager(mViewPager, arr);

	}

	/**
	 * 开始搜索
	 * 
	 * @param keyword
	 *            关键字
	 */
	private void search(String keyword) {
		// Published on the application object before the fragments search. onDestroy overwrites
		// it.
		application.searchWords = keyword;
		addSearchHis(keyword);

		// Every created fragment receives the same keyword, and the tab strip is shown afterwards.
		if (searchVideoFragment != null) {
			searchVideoFragment.search(keyword);
		}
		if (searchDanceTeamFragment != null) {
			searchDanceTeamFragment.search(keyword);
		}
		if (searchDanceMusicFragment != null) {
			searchDanceMusicFragment.search(keyword);
		}
		tabLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void processClick(View view) throws JSONException {
		// Runs for every click, including back.
		StringUtil.HideKeyboard(view);
		switch (view.getId()) {
		case R.id.search_btn:
			keywords = searchTxt.getText().toString();
			if (StringUtil.isNull(keywords)) {
				StringUtil.getSnackbar(searchBtn, "请输入搜索关键字。");
			} else {
				mLinearLayout.setVisibility(View.GONE);
				search(searchTxt.getText().toString());
			}
			break;
		case R.id.bck:
			finish();
			break;
		case R.id.microphone:
			// Clearing resets the input, shows the history panel, hides the tabs and shows the
			// keyboard on the input, then reloads history.
			searchTxt.setText("");
			mLinearLayout.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			StringUtil.ShowKeyboard(searchTxt);
			getSearchHis();
			break;
		}
	}

	/**
	 * 添加搜索记录
	 * 
	 * @param keyword 搜索项
	 */
	public void addSearchHis(String keyword) {
		// Blank keywords are ignored. An existing keyword is deleted and re-added so it appears
		// once. A new keyword, when eight or more entries exist, first removes the entry at the
		// last position of the query result. Example: eight stored plus a new word leaves eight.
		if (!StringUtil.isNull(keyword)) {
			try {
				if (draftDaoImpl.isExists(keyword)) {
					draftDaoImpl.deleteDrafInfo(keyword);
					LogUtil.e("hisDB:已存在删除");
				} else if (draftDaoImpl.queryAllDrafInfo().size() >= 8) {
					List<SearchBean> allHis = draftDaoImpl.queryAllDrafInfo();
					SearchBean oldest = allHis.get(allHis.size() - 1);
					draftDaoImpl.deleteDrafInfo(oldest.getTitle());
					LogUtil.e("hisDB:历史记录超过8条，删除最早一条");
				}
				draftBean.setTitle(keyword);
				draftBean.setIntro("空");
				draftDaoImpl.addDrafInfo(draftBean);
			} catch (Exception e) {
				// Any DAO failure is printed and swallowed, so the search itself still goes ahead.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取搜索记录
	 */
	public void getSearchHis() {
		draftBeanList = draftDaoImpl.queryAllDrafInfo();
		// 如果有搜索记录，就显示在搜索框下面
		if (draftBeanList.size() > 0) {
			list.clear();
			list.addAll(draftBeanList);
			mSearchHisAdapter.updateData(list, this);
		}
	}

	/**
	 * 获取搜索标签
	 */
	public void getSearchTag() {
		String url = GlobalContanst.HOME_PROMOTE_LIST + "keywords";
		// The cookie header is "_uauth=" plus the stored token, a semicolon, then the stored
		// device value, each defaulting to an empty string.
		OkHttpUtils.get().url(url).addHeader(GlobalContanst.COOKIE,
				"_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
				.build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						// On failure nothing is cached and the hour is not saved, so the next open
						// fetches again unless the stored hour already matches.
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e("tagResponse:" + response);
						// The response and hour are saved before parsing, so a response that fails
						// to parse is still reused for the rest of that hour.
						PreUtils.setString(SearchNewActivity.this, "tagResponse", response);
						PreUtils.setInt(SearchNewActivity.this, "hour", XgoTimeUtils.getHour(date));
						analysisJson(response);
					}
				});
	}

	/**
	 * 解析Json
	 * 
	 * @param response
	 *            json数据
	 */
	public void analysisJson(String response) {
		// 用Gson将json字符串转化为实体对象
		try {
			HomePromoteList netPromoteData = new Gson().fromJson(response, HomePromoteList.class);
			if (netPromoteData != null && netPromoteData.getResponse() != null) {
				datas = netPromoteData.getResponse();
				// setTags is called on each loop pass with the same array, and the final pass
				// hands over every title. An empty response list never calls it, leaving the
				// previous tags.
				keyArr = new String[datas.size()];
				for (int i = 0; i < datas.size(); i++) {
					keyArr[i] = datas.get(i).getTitle();
					tagGroup.setTags(keyArr);
				}
			}
		} catch (JsonSyntaxException e) {
			// Only JSON syntax errors are caught here.
			e.printStackTrace();
		}

	}

	/**
	 * Each edit fires the callbacks before, on, then after. afterTextChanged runs last and so sets
	 * the clear control's final visibility.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			micro.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			micro.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty or whitespace-only input hides the clear control. For example, "  " hides it
			// and "a" shows it.
			if (s.length() < 1 || TextUtils.isEmpty(s.toString().trim())) {
				micro.setVisibility(View.GONE);
			} else {
				micro.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Replaces the shared search word with a fixed literal when the screen is destroyed.
		application.searchWords = "fonthighlight";
	}
}
