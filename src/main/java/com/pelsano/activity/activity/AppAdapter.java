/*
 * List adapter for the app center: each row shows an app's icon and name from applist and a button
 * that adds the app. The constructor loads the apps already saved through DataBaseService, and
 * getView disables the button for rows found in that list. A click adds the app's AppEn to
 * DataApplication.set, stores a copy of that set as the AppEns preference, inserts the row into
 * the database and finishes the activity.
 */
package com.pelsano.activity.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.image.DisplayImageOptions;
import com.android.image.ImageLoader;
import com.pelsano.activity.R;
import com.pelsano.activity.database.DataBaseService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

class AppAdapter extends BaseAdapter {
	Activity context;
	/**
	 * Rows to display; each map must hold AppIco, AppName, AppEn, Num, Orders, IsDefault, IsEnable
	 * and status, since toString is called on each value and a missing key throws
	 * NullPointerException.
	 */
	List<Map<String, Object>> applist;
	private LayoutInflater layoutInflater;
	/**
	 * Saved apps read once in the constructor; it is not reloaded after a click, because the click
	 * finishes the activity.
	 */
	List<Map<String, Object>> list;
	DataBaseService service;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * The add-app drawable is shown while loading, for an empty URI and on failure; images are
	 * cached in memory and on disc.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.sy_add_app).showImageForEmptyUri(R.drawable.sy_add_app).showImageOnFail(R.drawable.sy_add_app).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	public AppAdapter(Activity context, List<Map<String, Object>> applist) {
		super();
		this.applist = applist;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		service = new DataBaseService(context);
		list = service.getAllApp();
		sharedPreferences = context.getSharedPreferences("userinfo", context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	@Override
	public int getCount() {

		return this.applist.size();
	}

	@Override
	public Object getItem(int position) {

		return this.applist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row inflates the layout once and records the button's original background and text
		// colors, so a recycled row can be restored after being disabled.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.app_center_item, null);

			viewHolder.image_item = (ImageView) convertView.findViewById(R.id.image_item);
			viewHolder.text_item = (TextView) convertView.findViewById(R.id.text_item);
			viewHolder.btn_open = (Button) convertView.findViewById(R.id.btn_open);
			viewHolder.defaultBackground = viewHolder.btn_open.getBackground();
			viewHolder.defaultTextColors = viewHolder.btn_open.getTextColors();

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(applist.get(position).get("AppIco").toString(), viewHolder.image_item, defaultDisplayImageOptions);
		viewHolder.text_item.setText(applist.get(position).get("AppName").toString());

		for (int i = 0; i < list.size(); i++) {
			// contains compares whole maps with equals, so a row counts as added only when all its
			// keys and values match a stored map.
			if (list.contains(applist.get(position))) {
				viewHolder.btn_open.setText("添加");
				// Already-added rows get the disabled look; the button text is the same (add) in
				// both branches.
				viewHolder.btn_open.setBackgroundResource(R.drawable.app_btn_add_e);
				viewHolder.btn_open.setEnabled(false);
				viewHolder.btn_open.setTextColor(context.getResources().getColor(R.color.maop_right_text_color));
				continue;
			} else {
				viewHolder.btn_open.setEnabled(true);
				viewHolder.btn_open.setText("添加");
				// Restores the look saved at inflation, undoing a disabled style left on a
				// recycled view.
				viewHolder.btn_open.setBackgroundDrawable(viewHolder.defaultBackground);
				viewHolder.btn_open.setTextColor(viewHolder.defaultTextColors);
				continue;
			}
		}
		viewHolder.btn_open.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				// position is final so the listener acts on the row it was created for; AppEn is
				// added to the shared set first, then the copy of that set is saved.
				DataApplication.set.add(applist.get(position).get("AppEn").toString());

				editor.putStringSet("AppEns", new HashSet<String>(DataApplication.set));
				// commit writes the preference synchronously before the database insert runs.
				editor.commit();
				service.insertAllApp(applist.get(position).get("AppName").toString(), applist.get(position).get("AppEn").toString(),
						applist.get(position).get("Num").toString(), applist.get(position).get("Orders").toString(),
						applist.get(position).get("AppIco").toString(), applist.get(position).get("IsDefault").toString(),
						applist.get(position).get("IsEnable").toString(), applist.get(position).get("status").toString());

				// context is the hosting Activity, so finishing it closes the app center after a
				// single add.
				context.finish();

			}
		});
		return convertView;
	}

	public final class ViewHolder {
		ImageView image_item;
		TextView text_item;
		Button btn_open;
		Drawable defaultBackground;
		ColorStateList defaultTextColors;
	}

}
