/*
 * Inflates or reuses a message row, caches its child views in a ViewHolder stored as the row's
 * tag, then fills the row from that position's map. The adapter reads the caller's list directly,
 * so a change to a row's "flag" entry, or a call to setFlag, shows only after the list is redrawn.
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

/**
 * 消息列表适配器。每行的 map 含 Title、MsgContent、SendUserName、SendDate 和 flag（"true"/"false" 为选中状态），
 * setFlag(true) 为编辑模式，显示每行的复选框。
 */
public class MessageAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater inflater;
	/**
	 * false at first, so checkboxes stay hidden until edit mode is switched on.
	 */
	private boolean flag = false;

	public MessageAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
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
		// The id is just the position, so it does not follow a message when rows are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse; the new row takes its layout params
		// from parent but is not attached (false), since the ListView attaches it itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			holder.SendUserPic = (ImageView) convertView.findViewById(R.id.SendUserPic);
			holder.SendUserName = (TextView) convertView.findViewById(R.id.SendUserName);
			holder.SendDate = (TextView) convertView.findViewById(R.id.SendDate);
			holder.Title = (TextView) convertView.findViewById(R.id.Title);
			holder.MsgContent = (TextView) convertView.findViewById(R.id.MsgContent);
			// Storing the holder as the tag lets a recycled row skip the six findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		holder.SendUserName.setText(map.get("SendUserName"));
		holder.SendDate.setText(map.get("SendDate"));
		holder.Title.setText(map.get("Title"));
		holder.MsgContent.setText(map.get("MsgContent"));
		// Only the exact string "true" checks the box; null, "false" or anything else leaves it
		// unchecked. It is set on every bind because a recycled row may have come from a checked
		// one.
		holder.item_cb.setChecked("true".equals(map.get("flag")));
		// Visibility follows the adapter-wide edit flag, not the row's own "flag" entry.
		holder.item_cb.setVisibility(flag ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public final class ViewHolder {
		public CheckBox item_cb;
		ImageView SendUserPic;
		TextView SendUserName;
		TextView SendDate;
		TextView Title;
		TextView MsgContent;
	}
}
