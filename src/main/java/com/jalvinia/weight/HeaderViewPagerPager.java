/*
 * Abstract, non-fragment page for a header view pager that also serves as a HeaderScrollHelper
 * scrollable container. The constructor builds shared helpers and asks the subclass for its root
 * view.
 */
package com.jalvinia.weight;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.jalvinia.activity.JalviNiaApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lzy.widget.HeaderScrollHelper;

public abstract class HeaderViewPagerPager implements HeaderScrollHelper.ScrollableContainer  {
	public Activity mActivity;
	public View mRootView;
	public HttpUtils utils;
	public JalviNiaApplication application;
	public BitmapUtils bitmapUtils;
	public Gson gson;

	public HeaderViewPagerPager(Activity activity) {
		mActivity = activity;
		// initViews runs before the helpers below are created, so within it only mActivity is set;
		// application, utils, bitmapUtils and gson are still null.
		mRootView = initViews();
		application = JalviNiaApplication.getInstance();
		utils = new HttpUtils();
		bitmapUtils = new BitmapUtils(mActivity);
		gson = new Gson();
	}

	public abstract View initViews();

	/**
	 * An empty default; subclasses override it to load content.
	 */
	public void initData() {

	}


}
