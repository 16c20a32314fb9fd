/*
 * Fills a grid of app entries, each a map with "AppName", "AppEn", "AppIco", "Num" and the other
 * fields stored by `DataBaseService.insertAllApp`. Icons load asynchronously through
 * `ImageLoader`, and "Num" drives a small unread badge. Tapping an icon routes by "AppEn", either
 * to a registered activity or, for H5 apps listed in `DataApplication.array`, to `ContentActivity`
 * with a built URL. Removing a cell drops its AppEn from the "AppEns" set in the "userinfo"
 * preferences and rewrites the app table from the remaining list.
 */
package com.pelsano.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.image.DisplayImageOptions;
import com.android.image.ImageLoader;
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.DataApplication;
import com.pelsano.activity.R;
import com.pelsano.database.DataBaseService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewGridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;  
	DataBaseService service ;
	private boolean isShowDelete ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The "userinfo" preferences, used both for the saved "AppEns" set and for the user fields
	 * added to H5 URLs.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Uses the add-app drawable as the image while an icon loads, when its URI is empty and when
	 * loading fails. Results are cached in memory and on disc.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.sy_add_app) // resource or drawable
			.showImageForEmptyUri(R.drawable.sy_add_app) // resource or drawable
			.showImageOnFail(R.drawable.sy_add_app) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
	public NewGridAdapter(Context _context,List<Map<String, Object>> _list) {
		this.context = _context;
		this.layoutInflater = LayoutInflater.from(_context);
		service = new DataBaseService(context);
		sharedPreferences = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		this.list = _list;
		
	}
	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete ;
		notifyDataSetChanged();
	}
	@Override  
    public int getCount() {  
         return list != null?list.size():0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null)   
		{  
		  convertView = layoutInflater.inflate(R.layout.grid_item, null);  
		}  
		
		
 		TextView tv = (TextView)convertView.findViewById(R.id.text_item);
		final ImageView iv1 = (ImageView)convertView.findViewById(R.id.image_item);
		
		ImageView jian = (ImageView)convertView.findViewById(R.id.jian);
		
		TextView num = (TextView)convertView.findViewById(R.id.num);
		// Badge rule: "0" hides it, 10 or more shows "N", otherwise the number itself. For
		// example, "12" shows "N" and "3" shows "3". A value that is not a number makes `parseInt`
		// throw.
		if("0".equals(list.get(position).get("Num").toString())){
			num.setVisibility(View.GONE);
		}else{
			num.setVisibility(View.VISIBLE);
			if(Integer.parseInt(list.get(position).get("Num").toString())>=10){
				num.setText("N");
			}else{
				num.setText(list.get(position).get("Num").toString());
			}
		}
		
		
        tv.setText(list.get(position).get("AppName").toString());
        if(list.size() == position){
        	iv1.setBackgroundResource(R.drawable.sy_add_app);
        }else{
        	imageLoader.displayImage(list.get(position).get("AppIco").toString(), iv1, defaultDisplayImageOptions);
        }
        

        iv1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Log.e("======", "=======");
				return false;
			}
		});
        if(isShowDelete){  
        	// As in delete mode generally, the last cell keeps no remove button while the others
        	// show one and hide their badge.
        	if(list.size() != position+1){
				jian.setVisibility(View.VISIBLE);
				num.setVisibility(View.GONE);
			}else{
				jian.setVisibility(View.GONE);
			}
        	
        }else{
            jian.setVisibility(View.GONE);
        }
        iv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toTargetActivity(list.get(position).get("AppEn").toString());
			}
		});
        jian.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					// If "AppEns" is missing, copying the null set throws. The catch skips the
					// preference update, and the item is still removed below.
					try {
						// copy: the set returned by SharedPreferences must not be modified in place
						Set<String> s1 = new HashSet<String>(sharedPreferences.getStringSet("AppEns", null));
					  
						if(s1.contains(list.get(position).get("AppEn"))){
							
							s1.remove(list.get(position).get("AppEn"));
							editor.putStringSet("AppEns", s1);
						    editor.commit();
					  
							
						}
					} catch (Exception e) {
					}
				
					
					// Here `position` is an int, so this removes by index.
					list.remove(position);
					
						// The table is cleared and then re-inserted in list order, so the stored
						// "Orders" values are written back unchanged for the remaining apps.
						service.deleteAllApp();
					// rewrite the stored apps from the remaining list
					for (int i = 0; i < list.size(); i++) {
						
						service.insertAllApp(list.get(i).get("AppName").toString(),list.get(i).get("AppEn").toString(),list.get(i).get("Num").toString(),list.get(i).get("Orders").toString(),list.get(i).get("AppIco").toString(),list.get(i).get("IsDefault").toString(),list.get(i).get("IsEnable").toString(),list.get(i).get("status").toString());
					}
                    notifyDataSetChanged();
			}

        });
         
         
         return convertView;  
	}
	/**
	 * The first registered entry whose "AppEn" matches starts its "fclass" and ends the scan. Each
	 * non-matching entry whose "fkey" is "17" scans the JSON array for an app with "IsH5" equal to
	 * "1" and the same AppEn. That app opens in `ContentActivity` with its name as title and
	 * `type` 1.
	 */
	private void toTargetActivity(String fkey) {
		for (int i = 0; i < DataApplication.getActivity().size(); i++) {

			String s = DataApplication.getActivity().get(i).get("AppEn")
					.toString();
			if(s.equals(fkey)){
				Class fclass = (Class) DataApplication.getActivity().get(i).get("fclass");
				Intent intent = new Intent(context, fclass);
				intent.putExtra("fkey", fkey);
				context.startActivity(intent);
				break;
			}else{
				String fkey1 = DataApplication.getActivity().get(i).get("fkey").toString();
				// entry "17" stands for the H5 apps, opened in a web view
				if(fkey1.equals("17")){
					 for(int j=0;j<DataApplication.array.length();j++){
						try {
							if(DataApplication.array.getJSONObject(j).getString("IsH5").equals("1")){
								if(DataApplication.array.getJSONObject(j).getString("AppEn").equals(fkey)){
									PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
									// The URL carries the stored UserId, Key and EnteCode, a fixed
									// typeVer of 1 and this package's versionCode as appVer.
									// Missing preference values become empty strings.
									String strURL = DataApplication.array.getJSONObject(j).getString("WebUrl") + "?userid="
											+ sharedPreferences.getString("UserId", "") + "&Key="
											+ sharedPreferences.getString("Key", "") + "&typeVer=1"
											+ "&appVer=" + pi.versionCode
											+ "&EnteCode=" + sharedPreferences.getString("EnteCode", "");
									Intent intent1 = new Intent(context,
											ContentActivity.class);
									intent1.putExtra("title",
											DataApplication.array.getJSONObject(j).getString("AppName")
											);
									intent1.putExtra("url",strURL);
									intent1.putExtra("type",1);
									context.startActivity(intent1);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
