/*
 * Binds month rows through SimpleAdapter's own from/to mapping, then gives the row chosen by
 * setTip a highlight background; the caller refreshes the list after setTip for the change to
 * show.
 */
package com.pelsano.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 考勤月列表适配器：SimpleAdapter 加上选中行的高亮（setTip）
 */
public class AtteClockAdapter extends SimpleAdapter {

	/**
	 * -1 matches no position, so nothing is highlighted before the first setTip.
	 */
	private int tip = -1;

	public AtteClockAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	/**
	 * 标记被点击的行，刷新后该行高亮
	 */
	public void setTip(int tip) {
		this.tip = tip;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Every row is painted, the others transparent, because a recycled view would otherwise
		// keep an earlier row's highlight.
		view.setBackgroundColor(position == tip ? Color.parseColor("#D6EAF8") : Color.TRANSPARENT);
		return view;
	}
}
