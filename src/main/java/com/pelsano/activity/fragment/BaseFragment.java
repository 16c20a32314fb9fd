/*
 * Fixes the setup order for fragments: onCreateView inflates getLayoutId() into baseView, then
 * onActivityCreated calls initView and then initData, so initData can use views found in initView
 * and both run only once the host activity exists.
 */
package com.pelsano.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类给出布局 getLayoutId()，在 initView() 里从 baseView 取控件，在 initData() 里加载数据
 */
public abstract class BaseFragment extends Fragment {

	protected View baseView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false: the fragment manager attaches the returned view itself.
		baseView = inflater.inflate(getLayoutId(), container, false);
		return baseView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	protected abstract int getLayoutId();

	protected void initView() {
	}

	protected void initData() {
	}
}
