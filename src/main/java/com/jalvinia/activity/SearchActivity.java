/*
 * Runs a keyword search screen. Typed text, a tapped history row and a tapped tag all lead to
 * search. search stores the keyword in a local history of at most eight entries and rebuilds a
 * two-tab pager of video result pages whose URLs carry the keyword. Tags come from a network
 * endpoint. The raw response and the hour it was fetched are cached in preferences, so opening the
 * screen again in the same hour parses the cache instead of fetching. The DAO assigned in
 * initListener is shared by the history methods. The keyword is also published on
 * application.searchWords until onDestroy overwrites it.
 */
package com.jalvinia.activity;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.jalvinia.adapter.BaseDetialAdapter;
import com.jalvinia.adapter.SearchHisAdapter;
import com.jalvinia.bean.HomePromoteList;
import com.jalvinia.db.SearchBean;
import com.jalvinia.db.SearchDaoImpl;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.XgoTimeUtils;
import com.jalvinia.view.BaseDetailPager;
import com.jalvinia.view.SearchVideoPager;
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

public class SearchActivity extends BaseActivity {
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
	private List<BaseDetailPager> mPageList;

	String[] arr = { "最热", "最新" };
	String keywords;
	SearchHisAdapter mSearchHisAdapter;

	/**
	 * Captured once when the activity is constructed. initData compares this instant's hour with
	 * the cached one, and getSearchTag stores the same hour, even if the response arrives later.
	 */
	Date date = new Date();

	SearchDaoImpl draftDaoImpl;
	/**
	 * One bean is reused for every insert in addSearchHis, and its title is overwritten each time.
	 */
	SearchBean draftBean = new SearchBean();

	/**
	 * Backing list handed to mSearchHisAdapter. getSearchHis refills it in place rather than
	 * replacing it.
	 */
	List<SearchBean> list = new ArrayList<SearchBean>();;
	List<SearchBean> draftBeanList;

	/**
	 * Tag titles in response order, rebuilt by analysisJson on each parse.
	 */
	String[] keyArr;

	List<HomePromoteList.PromoteData> datas;

	@Override
	protected void initView() {
		// 显示键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setContentView(R.layout.activity_search);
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
				// The search runs before setText. setText only fires the text watcher, not another
				// search.
				keywords = tag;

				search(keywords);

				searchTxt.setText(keywords);
				mLinearLayout.setVisibility(View.GONE);
				StringUtil.HideKeyboard(searchBtn);
				// Only these two tag titles send an analytics event. Any other tag searches
				// without one.
				if (keywords.equals("新舞教学")) {
					MobclickAgent.onEvent(SearchActivity.this, "search_new_dance_teaching");
				} else if (keywords.equals("99课堂")) {
					MobclickAgent.onEvent(SearchActivity.this, "search_99classroom ");
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from draftBeanList, which holds the result of the latest queryAllDrafInfo
				// call made in initListener or getSearchHis.
				String word = draftBeanList.get(position).getTitle();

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
				// Returning false lets the list still scroll and deliver item clicks after the
				// keyboard is hidden.
				return false;
			}
		});
		tagGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StringUtil.HideKeyboard(v);
				// Returning true consumes touches that reach the tag group itself once the
				// keyboard is hidden.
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

				// Returns true for every action id, so the editor action is marked handled whether
				// or not a search ran.
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		mSearchHisAdapter = new SearchHisAdapter();
		mListView.setAdapter(mSearchHisAdapter);
		getSearchHis();
		// Tags are refetched whenever the stored hour differs from the current hour; otherwise the
		// cached response is parsed. Example: stored 9 and now 10 fetches, and stored 23 and now
		// 0 fetches as well.
		if (PreUtils.getInt(this, "hour",0) != XgoTimeUtils.getHour(date)) {
			getSearchTag();
		} else {
			if (!StringUtil.isNull(PreUtils.getString(this, "tagResponse", ""))) {
				analysisJson(PreUtils.getString(this, "tagResponse", ""));
			}
		}

		
	}

	/**
	 * 开始搜索
	 * @param keyword  关键字
	 */
	private void search(String keyword){
		// Published on the application object before the pagers are built. onDestroy overwrites
		// it.
		application.searchWords = keyword;
		addSearchHis(keyword);
		//初始化分类的pager
		mPageList = new ArrayList<BaseDetailPager>();
		// 搜索普通视频
		mPageList.add(new SearchVideoPager(SearchActivity.this, GlobalContanst.SEARCH_LIST+"?type=hot&keywords="+keyword+"&", false));
		// Both pages share the base list URL and differ only in the type parameter and the boolean
		// flag. The keyword is appended as is, so "abc" yields "...?type=new&keywords=abc&".
		mPageList.add(new SearchVideoPager(SearchActivity.this, GlobalContanst.SEARCH_LIST+"?type=new&keywords="+keyword+"&", true));

		// Each search replaces the previous page list and adapter, so earlier result pages are not
		// reused.
		mViewPager.setAdapter(new BaseDetialAdapter(mPageList, arr));
		tabLayout.setViewPager(mViewPager, arr);
		tabLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void processClick(View view) {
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
			// The clear control returns the screen to its pre-search state: empty input, history
			// panel shown, tabs hidden and history reloaded.
			searchTxt.setText("");
			mLinearLayout.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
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
		// Blank keywords are ignored. An existing keyword is deleted and added again, so it
		// appears once. A new keyword, when eight or more entries exist, first removes the entry
		// at the last position of the query result. Example: with eight stored and a new word, one
		// is removed and one is added, leaving eight.
		if (!StringUtil.isNull(keyword)) {
			try {
				if (draftDaoImpl.isExists(keyword)) {
					draftDaoImpl.deleteDrafInfo(keyword);
					LogUtil.e("hisDB:已存在删除");
				} else if (draftDaoImpl.queryAllDrafInfo().size() >= 8) {
					List<SearchBean> allHis = draftDaoImpl.queryAllDrafInfo();
					SearchBean oldestBean = allHis.get(allHis.size() - 1);
					draftDaoImpl.deleteDrafInfo(oldestBean.getTitle());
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
		// device value. An empty string stands in for either missing preference.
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
						// The response and hour are saved before parsing, so even a response that
						// fails to parse is reused for the rest of that hour.
						PreUtils.setString(SearchActivity.this, "tagResponse", response);
						PreUtils.setInt(SearchActivity.this, "hour", XgoTimeUtils.getHour(date));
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
				// setTags is called on each loop pass with the same array, and the last pass hands
				// over every title. An empty response list never calls it, so the previous tags
				// stay.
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
	 * For each edit the callbacks fire before, on, then after. The first two toggle the clear
	 * control, and afterTextChanged sets its final state.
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
			// Input that is empty or only whitespace hides the clear control. For example, "  "
			// hides it and "a" shows it.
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
