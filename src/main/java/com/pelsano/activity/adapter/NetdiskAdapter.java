/*
 * Adapts a list of string maps, one per file or folder, into rows showing name, creation date and
 * size, with a selection checkbox. `getView` recycles rows through a `ViewHolder` kept in each
 * row's tag. The adapter-wide `flag` shows or hides every row's checkbox at once. Each row's
 * checked state comes from its own map entry "flag".
 */
package com.pelsano.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsano.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NetdiskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater inflater = null;
	/**
	 * Selection mode: when true every row's checkbox is visible. `setFlag` does not refresh the
	 * list, so the change shows only after the caller redraws it, for example with
	 * `notifyDataSetChanged`.
	 */
	boolean flag = false;

	public NetdiskAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its child views are looked up once and cached in the tag; a
		// recycled row reuses that cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.netdisk_item, null);
			holder.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.FilesName = (TextView) convertView.findViewById(R.id.FilesName);
			holder.CreatDate = (TextView) convertView.findViewById(R.id.CreatDate);
			holder.FolderSize = (TextView) convertView.findViewById(R.id.FolderSize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		

		// Each map must hold the keys "FilesName", "CreatDate", "FolderSize" and "flag", or
		// `toString()` throws.
		holder.FilesName.setText(list.get(position).get("FilesName").toString());
		holder.CreatDate.setText(list.get(position).get("CreatDate").toString());
		holder.FolderSize.setText(list.get(position).get("FolderSize").toString());
		// Only the exact string "true" checks the box; any other value, such as "TRUE" or "1",
		// leaves it unchecked.
		holder.item_cb.setChecked(list.get(position).get("flag").equals("true"));
		if(flag){
			holder.item_cb.setVisibility(View.VISIBLE);
		}else{
			holder.item_cb.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the views of one list item.
	 */
	public final class ViewHolder {

		public CheckBox item_cb;

		ImageView pic;

		TextView FilesName;

		TextView CreatDate;

		TextView FolderSize;

	}

}
