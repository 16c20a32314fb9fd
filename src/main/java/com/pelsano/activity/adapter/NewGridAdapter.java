/*
 * Shows a grid of app entries built from maps keyed "AppName", "AppEn", "Num", "Orders", "AppIco",
 * "IsDefault", "IsEnable" and "status". Icons load through ImageLoader with one placeholder image
 * and memory and disk caching. A tap resolves the "AppEn" value in two ways: it finds a native
 * screen in the DataApplication registry, or it finds an H5 entry in DataApplication.array and
 * opens it in ContentActivity with a URL built from the "userinfo" preferences. A delete click
 * takes the app out of the stored "AppEns" set, removes it from the caller's list and rewrites the
 * whole app table from the remaining items.
 */
package com.pelsano.activity.adapter;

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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.database.DataBaseService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewGridAdapter extends BaseAdapter {
    private Context context;

    /**
     * The caller's list is held by reference, so a delete click removes the item from the caller's
     * own list too.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater layoutInflater;
    DataBaseService service ;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The options are built once in the constructor and shared by every icon load. The same
     * placeholder is used while loading, for an empty URI and on failure.
     */
    DisplayImageOptions defaultDisplayImageOptions;
    private boolean isShowDelete;

    public NewGridAdapter(Context pContext, List<Map<String, Object>> pListItems) {
        defaultDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.sy_add_app) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.sy_add_app) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.sy_add_app) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
        context = pContext;
        layoutInflater = LayoutInflater.from(context);
        service = new DataBaseService(pContext);
        // The "userinfo" preferences supply the UserId, Key and EnteCode values for the H5 URLs.
        // The editor is kept so that a delete click can write back the "AppEns" set.
        sharedPreferences= pContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        this.list = pListItems;
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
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
    public View getView(final int pos, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_item, null);
        }
        TextView textItem = (TextView) view.findViewById(R.id.text_item);
        ImageView imageItem = (ImageView) view.findViewById(R.id.image_item);
        final ImageView deleteView = (ImageView) view.findViewById(R.id.jian);
        final TextView numView = (TextView) view.findViewById(R.id.num);

            // "Num" must be non-null, and any value other than "0" must parse as an int, or
            // parseInt throws NumberFormatException. Counts of 10 or more collapse to "N". For
            // example, "12" shows "N" and "7" shows "7".
            if ("0".equals(list.get(pos).get("Num").toString())) {
                numView.setVisibility(View.GONE);
            }else {
                numView.setVisibility(View.VISIBLE);
                if (Integer.parseInt(list.get(pos).get("Num").toString())>=10)
                {
                    numView.setText("N");
                }else {
                    numView.setText(list.get(pos).get("Num").toString());
                }
            }

        textItem.setText(list.get(pos).get("AppName").toString());

        if (list.size() == pos){
            imageItem.setBackgroundResource(R.drawable.sy_add_app);
        }else {
            // The icon URL comes from "AppIco". ImageLoader shows the placeholder while the image
            // loads and also when the load fails.
            imageLoader.displayImage(list.get(pos).get("AppIco").toString(), imageItem, defaultDisplayImageOptions);
        }



        imageItem.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.e("======", "=======");
                return false;
            }
        });
        if(isShowDelete){
            // As in the older grid, the last cell gets no delete icon. Every other cell hides its
            // badge while delete mode is on.
            if (list.size()!=pos+1){
                deleteView.setVisibility(View.VISIBLE);
                numView.setVisibility(View.GONE);
            }else {
                deleteView.setVisibility(View.GONE);
            }
        }else {
            deleteView.setVisibility(View.GONE);
        }


        imageItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toTargetActivity(list.get(pos).get("AppEn").toString());
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                // If "AppEns" was never stored, getStringSet returns the null default, and the
                // HashSet constructor throws NullPointerException. The empty catch swallows that
                // error, so the item is still removed below.
                try {
                    // copy the stored set, the instance from SharedPreferences must not be modified
                    Set<String> set = new HashSet<>(sharedPreferences.getStringSet("AppEns", null));
                    if (set.contains(list.get(pos).get("AppEn"))){
                        set.remove(list.get(pos).get("AppEn"));
                        editor.putStringSet("AppEns", set);
                        editor.commit();
                    }
                }catch (Exception e){
                }
                    // pos is the position captured when the cell was bound. notifyDataSetChanged
                    // rebinds the cells so that later clicks use the shifted positions.
                    list.remove(pos);

                    // The table is cleared and then refilled in list order, so every remaining map
                    // needs all eight keys with non-null values.
                    service.deleteAllApp();
                    for (int i = 0; i < list.size(); i++) {
                        service.insertAllApp(list.get(i).get("AppName").toString(),
                                list.get(i).get("AppEn").toString(),
                                list.get(i).get("Num").toString(),
                                list.get(i).get("Orders").toString(),
                                list.get(i).get("AppIco").toString(),
                                list.get(i).get("IsDefault").toString(),
                                list.get(i).get("IsEnable").toString(),
                                list.get(i).get("status").toString());
                    }

                    notifyDataSetChanged();
                }

            });


            return view;
        }

        /**
         * The parameter named pos holds an AppEn string, not a grid position. It is compared
         * against the registry's "AppEn" values and passed on as the "fkey" extra.
         */
        private void toTargetActivity(String pos) {
            for (int i = 0; i < DataApplication.getActivity().size(); i++) {
                // The first registry entry whose "AppEn" matches starts its "fclass" activity, and
                // the break ends the search.
                if (DataApplication.getActivity().get(i).get("AppEn").toString().equals(pos)) {
                    Class ac = (Class) DataApplication.getActivity().get(i).get("fclass");
                    Intent intent = new Intent(context, ac);
                    intent.putExtra("fkey", pos);
                    context.startActivity(intent);
                    break;
                }else {
                    // A registry entry that does not match but has fkey "17" triggers a scan of
                    // DataApplication.array. Every element there with IsH5 equal to "1" and the
                    // same AppEn opens ContentActivity. This scan runs for each such entry that
                    // comes before a native match.
                    if (DataApplication.getActivity().get(i).get("fkey").toString().equals("17")){
                        for (int j = 0; j < DataApplication.array.length(); j++) {
                            try {
                                if(DataApplication.array.getJSONObject(j).getString("IsH5").equals("1")){
                                    if (DataApplication.array.getJSONObject(j).getString("AppEn").equals(pos)) {
                                        PackageInfo appinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                        // The URL is WebUrl plus the userid, Key, typeVer=1,
                                        // appVer (the app's versionCode) and EnteCode query
                                        // parameters. Missing preference values become empty
                                        // strings.
                                        String url= DataApplication.array.getJSONObject(j).getString("WebUrl") + "?userid=" + sharedPreferences.getString("UserId", "") + "&Key=" + sharedPreferences.getString("Key", "") + "&typeVer=1&appVer=" + appinfo.versionCode + "&EnteCode=" + sharedPreferences.getString("EnteCode", "");
                                        context.startActivity(new Intent(context, ContentActivity.class)
                                                .putExtra("title", DataApplication.array.getJSONObject(j).getString("AppName"))
                                                .putExtra("url",url).putExtra("type",1));
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one array element is logged, and the loop moves on
                                // to the next element.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    }
