/*
 * Backs the app-center list: each catalog row shows an icon, a name and an add button, and the
 * button is disabled when the same row already exists in the stored app table. Tapping add records
 * the row's AppEn code in the shared DataApplication.set and in the userinfo preferences, inserts
 * the row through DataBaseService, and finishes the hosting activity. The stored rows are read
 * once in the constructor, so the disabled states reflect the table as it was when the adapter was
 * built.
 */
package com.pelsano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.image.DisplayImageOptions;
import com.android.image.ImageLoader;
import com.pelsano.database.DataBaseService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

class AppAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	DataBaseService service;
	/**
	 * Rows already in the app table; used only to decide which add buttons are disabled.
	 */
	List<Map<String, Object>> list;
	/**
	 * Catalog rows, one per position; every map needs the keys read in getView and onClick, since
	 * calling toString on a missing value throws.
	 */
	List<Map<String, Object>> applist;
	Activity context;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One placeholder drawable covers loading, an empty URI and failure; images are cached in
	 * memory and on disc.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.sy_add_app)
			.showImageForEmptyUri(R.drawable.sy_add_app).showImageOnFail(R.drawable.sy_add_app).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.build();

	public AppAdapter(Activity context, List<Map<String, Object>> list) {
		this.applist = list;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		service = new DataBaseService(context);
		this.list = service.getAllApp();
		sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	@Override
	public int getCount() {
		return applist.size();
	}

	@Override
	public Object getItem(int position) {
		return applist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.app_center_item, null);
			holder.image_item = (ImageView) convertView.findViewById(R.id.image_item);
			holder.text_item = (TextView) convertView.findViewById(R.id.text_item);
			holder.btn_open = (Button) convertView.findViewById(R.id.btn_open);
			// The inflated button's own background and text colors are kept so a recycled row that
			// was disabled can be restored.
			holder.btnBackground = holder.btn_open.getBackground();
			holder.btnTextColors = holder.btn_open.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(applist.get(position).get("AppIco").toString(), holder.image_item, defaultDisplayImageOptions);
		holder.text_item.setText(applist.get(position).get("AppName").toString());
		// A match needs a stored map equal to the catalog map in every key and value; with no
		// stored rows the body never runs and the button keeps its previous state.
		for (int i = 0; i < list.size(); i++) {
			if (list.contains(applist.get(position))) {
				holder.btn_open.setText("添加");
				holder.btn_open.setBackgroundResource(R.drawable.app_btn_add_e);
				holder.btn_open.setEnabled(false);
				holder.btn_open.setTextColor(context.getResources().getColor(R.color.maop_right_text_color));
			} else {
				holder.btn_open.setEnabled(true);
				holder.btn_open.setText("添加");
				holder.btn_open.setBackgroundDrawable(holder.btnBackground);
				holder.btn_open.setTextColor(holder.btnTextColors);
			}
		}
		holder.btn_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataApplication.set.add(applist.get(position).get("AppEn").toString());
				// A new HashSet is stored rather than the shared set itself, and commit writes
				// synchronously before the database insert.
				editor.putStringSet("AppEns", new HashSet<String>(DataApplication.set));
				editor.commit();
				service.insertAllApp(applist.get(position).get("AppName").toString(), applist.get(position).get("AppEn").toString(), applist.get(position).get("Num").toString(),
						applist.get(position).get("Orders").toString(), applist.get(position).get("AppIco").toString(), applist.get(position).get("IsDefault").toString(),
						applist.get(position).get("IsEnable").toString(), applist.get(position).get("status").toString());
				context.finish();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		ImageView image_item;
		TextView text_item;
		Button btn_open;
		android.graphics.drawable.Drawable btnBackground;
		android.content.res.ColorStateList btnTextColors;
	}

}
