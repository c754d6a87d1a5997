/*
 * Base for pages that live inside an activity: the constructor keeps the activity, builds the root
 * view through the subclass's initViews, and only then sets application and gson. initViews
 * therefore runs before any subclass field or gson is set, and initData is an empty hook for
 * subclasses to fill.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.jalvinia.activity.JalviNiaApplication;

public abstract class BaseDetailPager {
	public Activity mActivity;
	public View mRootView;// 视图
	public JalviNiaApplication application;
	Gson gson;

	public BaseDetailPager(Activity activity) {
		mActivity = activity;
		mRootView = initViews();
		application = JalviNiaApplication.getInstance();
		gson = new Gson();
	}
	
	
	/**
	 * 初始化Views
	 */
	public abstract View initViews();

	public void initData() {

	}

}
