/*
 * Binds a list of string maps to email rows in a list view, reusing each inflated row through a
 * holder stored in its tag. Every row reads its text fields and checked state from its own map.
 * The shared flag field decides whether the checkbox of every row is shown, so one switch turns
 * selection mode on or off for the whole list.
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

public class EmailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Each map needs non-null "Title", "EditDate", "EditUserName", "Content" and "flag" values,
     * because getView calls toString or equals on them and a missing key throws
     * NullPointerException.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * setFlag only stores the value, so rows already on screen keep their old checkbox visibility
     * until the caller refreshes the adapter.
     */
    boolean flag = false;

    public EmailAdapter(ArrayList<HashMap<String, String>> list, Context context) {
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
        // The position doubles as the id, so an item's id changes whenever earlier items are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered, and its holder goes into the
        // tag so that later binds skip every findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.email_item, null);
            holder.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
            holder.Title = (TextView) convertView.findViewById(R.id.Title);

            holder.EditDate = (TextView) convertView.findViewById(R.id.EditDate);
            holder.EditUserName = (TextView) convertView.findViewById(R.id.EditUserName);
            holder.EditUserPic = (ImageView) convertView.findViewById(R.id.EditUserPic);
            holder.Content = (TextView) convertView.findViewById(R.id.Content);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        holder.Title.setText(list.get(position).get("Title").toString());
        holder.EditDate.setText(" " + list.get(position).get("EditDate").toString());
        holder.EditUserName.setText(list.get(position).get("EditUserName").toString());
        holder.Content.setText(list.get(position).get("Content").toString());
        // A box is checked only when the value is exactly "true", so "True" or "1" leave it
        // unchecked. It is set on every bind because a recycled row still carries the previous
        // item's state.
        holder.item_cb.setChecked(list.get(position).get("flag").equals("true"));
        if (flag) {
            holder.item_cb.setVisibility(View.VISIBLE);
        } else {
            holder.item_cb.setVisibility(View.GONE);
        }

        return convertView;

    }

    public final class ViewHolder {
        public CheckBox item_cb;
        TextView Title;
        ImageView EditUserPic;
        TextView EditDate;
        TextView EditUserName;
        TextView Content;

    }

}
