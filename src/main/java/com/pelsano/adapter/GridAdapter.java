/*
 * Fills a grid of entries, each a map with "fkey", "text_item", "image_item" and "status", and
 * shows a count badge for entries whose fkey is "1" to "4". Tapping an icon opens the activity
 * registered under the same fkey in `DataApplication.getActivity()`. When delete mode is on, each
 * cell except the last shows a remove button. Removing a cell rewrites the database table through
 * `DataBaseService` from the remaining list, so the list and the table stay in the same order.
 */
package com.pelsano.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.image.ImageLoader;
import com.pelsano.activity.DataApplication;
import com.pelsano.activity.R;
import com.pelsano.database.DataBaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;  
	DataBaseService service ;
	private boolean isShowDelete ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Badge counts indexed by fkey minus one: element 0 is the count for fkey "1", up to element 3
	 * for fkey "4".
	 */
	List<String> numList = null;
	/**
	 * The fkeys that can carry a badge, filled in the constructor with "1" to "4".
	 */
	List<String> nList = new ArrayList<String>();
	public GridAdapter(Context _context,List<Map<String, Object>> _list,List<String> _numList) {
		this.context = _context;
		this.layoutInflater = LayoutInflater.from(_context);
		service = new DataBaseService(context);
		this.numList=_numList;
		this.list = _list;
		nList.add("1");
		nList.add("2");
		nList.add("3");
		nList.add("4");
		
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
		final ImageView iv2= (ImageView)convertView.findViewById(R.id.image_item1);
		TextView num = (TextView)convertView.findViewById(R.id.num);
		
		// When `numList` is null the badge visibility is left as the recycled view had it.
		// Example: fkey "2" with `numList` ["0","5","0","0"] shows "5", while fkey "1" hides the
		// badge because its count is "0". An fkey outside "1" to "4" always hides it. The outer
		// loop repeats the same check once per element of `nList`.
		if(numList!=null){
			for (int i = 0; i < nList.size(); i++) {
				if(nList.contains(list.get(position).get("fkey").toString())){
					num.setVisibility(View.VISIBLE);
					if(nList.contains(list.get(position).get("fkey").toString())&&Integer.parseInt(list.get(position).get("fkey").toString())==1){
						if(("0").equals(numList.get(0))){
							num.setVisibility(View.GONE);
						}else{
							num.setText(numList.get(0));
						}
					}
					else if(nList.contains(list.get(position).get("fkey").toString())&&Integer.parseInt(list.get(position).get("fkey").toString())==2){
						if(("0").equals(numList.get(1))){
							num.setVisibility(View.GONE);
						}else{
							num.setText(numList.get(1));
						}
					}
					
					else if(nList.contains(list.get(position).get("fkey").toString())&&Integer.parseInt(list.get(position).get("fkey").toString())==3){
						if(("0").equals(numList.get(2))){
							num.setVisibility(View.GONE);
						}else{
							num.setText(numList.get(2));
						}
						
					}
					
					else if(nList.contains(list.get(position).get("fkey").toString())&&Integer.parseInt(list.get(position).get("fkey").toString())==4){
						if(("0").equals(numList.get(3))){
							num.setVisibility(View.GONE);
						}else{
							num.setText(numList.get(3));
						}
						
					}
					
				}else{
					num.setVisibility(View.GONE);
				}
			}
		}
		
        tv.setText(list.get(position).get("text_item").toString());
        iv1.setImageBitmap((Bitmap)list.get(position).get("image_item"));
        // Opens the matching activity and hides the second image view of this cell.
        iv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toTargetActivity(list.get(position).get("fkey").toString());
				iv2.setVisibility(View.GONE);
			}
		});

        iv1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Log.e("======", "=======");
				return false;
			}
		});
        if(isShowDelete){  
        	// The last cell never gets a remove button; the others show it and hide their badge
        	// while delete mode is on.
        	if(list.size() != position+1){
				jian.setVisibility(View.VISIBLE);
				num.setVisibility(View.GONE);
			}else{
				jian.setVisibility(View.GONE);
			}
        	
        }else{
            jian.setVisibility(View.GONE);
        }
        jian.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					
					// The cast to int calls `remove(int index)`, so the item is dropped by
					// position rather than by value.
					list.remove((int)position);
					
					Log.e("======", "======="+position);
						service.deleteContent();
					// rewrite the stored items from the remaining list
					for (int i = 0; i < list.size(); i++) {
						
						service.insertTable(list.get(i).get("fkey").toString(),list.get(i).get("status").toString(),
								list.get(i).get("text_item").toString(),
								(Bitmap)list.get(i).get("image_item"));
					}
                    notifyDataSetChanged();
			}
        });
         
         
         return convertView;  
	}
	/**
	 * Scans the registered activity maps for an "fkey" equal to the given one and starts its
	 * "fclass" with the fkey as an extra. The scan does not stop at the first hit, so every
	 * matching entry starts an activity.
	 */
	private void toTargetActivity(String fkey) {

		for (int i = 0; i < DataApplication.getActivity().size(); i++) {
			String s = DataApplication.getActivity().get(i).get("fkey").toString();
			
				if (s.equals(fkey)) {
					Class fclass = (Class) DataApplication.getActivity().get(
							i).get("fclass");
					Intent intent = new Intent(context, fclass);
					intent.putExtra("fkey", fkey);
					context.startActivity(intent);
				}
			
		}
	}
}
