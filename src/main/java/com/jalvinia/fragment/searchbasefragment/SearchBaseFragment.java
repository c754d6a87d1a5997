/*
 * Wraps the content view a subclass supplies in a PageStateManager and returns that wrapper as the
 * fragment's view. The wrapper is built once, the first time onCreateView runs. Building it sets
 * isPrepared and calls preLoad, and every later visible hint calls preLoad again. So preLoad can
 * run both when the view is created and whenever the page is shown, and can run before the view
 * exists; subclasses can check isPrepared to tell these apart.
 */
package com.jalvinia.fragment.searchbasefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalvinia.view.PageStateManager;

public abstract class SearchBaseFragment extends Fragment {
	public boolean isVisible;
	public boolean isPrepared;

	/** 页面状态管理 */
	private PageStateManager pageStateManager;

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back from the superclass rather than taken from the argument, and
        // isVisible is set before the matching hook runs.
        if (getUserVisibleHint()) {
        	isVisible = true;
        	onVisible();
        } else {
        	isVisible = false;
        	onInvisible();
        }
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// On later calls the cached wrapper is reused, so initContentView and the initial preLoad
		// run only once per fragment instance.
		if (pageStateManager == null){
			pageStateManager = new PageStateManager(getContext());
			pageStateManager.setContentView(initContentView());
			pageStateManager.addCallBack(new PageStateManager.PageStateCallBack() {
				@Override
				public void onErrorClick() {
					/** 无网络和其它错误点击 */
				}

				@Override
				public void onEmptyClick() {
					/** 空页面点击 */
				}
			});
			isPrepared = true;
			preLoad();
		} else {
			// A view can have only one parent, so the cached wrapper is detached from its old
			// container; returning it still attached would make the new add fail.
			ViewParent vp = pageStateManager.getParent();
			if (vp instanceof ViewGroup){
				((ViewGroup) vp).removeView(pageStateManager);
			}
		}
		return pageStateManager;
	}


	protected void onVisible(){
		preLoad();
	}
	protected void onInvisible(){}

	protected abstract View initContentView();
	protected abstract void reloadData();
	protected abstract void preLoad();


	/** 刷新当前页面 */
	private void reLoading(){
			showPage(1);
			isPrepared = true;
			reloadData();
	}

	/**
	 * 设置当前页面状态
	 */
	protected void showPage(int state) {
		// pageStateManager is null until onCreateView has run, so calling this earlier throws.
		pageStateManager.setPageState(state);
	}

}
