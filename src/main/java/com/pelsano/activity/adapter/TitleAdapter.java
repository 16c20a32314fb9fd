/*
 * Shows each category map's "title" as a row and colours the row at selectItem differently from
 * the rest; the caller calls setSelectItem and then refreshes the list to move the mark.
 */
package com.pelsano.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsano.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 横向分类标题适配器：显示每个 map 的 "title"，setSelectItem 标出当前分类
 */
public class TitleAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first category is marked before any tap.
	 */
	private int selectItem = 0;

	public TitleAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.title_adapter_item, parent, false);
		}
		// Looked up on every bind, new or recycled, since no holder is kept.
		TextView title = (TextView) convertView.findViewById(R.id.title_text);
		// String.valueOf turns a missing "title" into the text "null" rather than throwing.
		title.setText(String.valueOf(list.get(position).get("title")));
		boolean selected = position == selectItem;
		// Text colour and background are both reset on every bind, so a recycled row never keeps
		// the selected look of an earlier position.
		title.setTextColor(selected ? Color.parseColor("#1976D2") : Color.parseColor("#333333"));
		title.setBackgroundColor(selected ? Color.parseColor("#E3F2FD") : Color.WHITE);
		return convertView;
	}
}
