/*
 * Subclasses supply their view from initViews and may override initData and initListener. These
 * run in that order once the host activity is created, so both can rely on the views existing.
 * mActivity and application are set in onCreate, before any of these hooks run.
 */
package com.jalvinia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jalvinia.activity.JalviNiaApplication;

/**
 * Fragment 基类：onCreateView → initViews，onActivityCreated → initData、initListener
 */
public abstract class BaseFragment extends Fragment {

    public Activity mActivity;
    public Gson gson = new Gson();
    public JalviNiaApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        application = JalviNiaApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflater, container and saved state are ignored; initViews must build and return the
        // view on its own.
        return initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
    }

    public abstract View initViews();

    public void initData() {
    }

    public void initListener() {
    }
}
