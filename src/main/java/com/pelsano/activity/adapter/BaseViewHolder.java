/*
 * Wraps one RecyclerView item view and finds each child by id only once, caching it in a
 * SparseArray so later binds of the same holder skip findViewById; each setter goes through
 * getView.
 */
package com.pelsano.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerView 通用 ViewHolder：按 id 缓存子 View
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	public BaseViewHolder(View itemView, Context context) {
		super(itemView);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked: asking for the wrong view type fails with ClassCastException
		// where the caller assigns the result, not here.
		return (T) view;
	}

	public void setText(int viewId, String text) {
		TextView textView = getView(viewId);
		textView.setText(text);
	}

	public void setVisible(int viewId, boolean visible) {
		// GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
	}

	public void setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
		getView(viewId).setOnLongClickListener(listener);
	}
}
