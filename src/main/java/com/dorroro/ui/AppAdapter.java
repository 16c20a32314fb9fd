/*
 * Lists apps from the local database in the app center. Rows are loaded once, in the constructor.
 * Each row shows an icon, a name and an add button, enabled only when IsDefault is "0". Tapping it
 * sets IsDefault to "1", saves the row, sets result 502 on the host activity and finishes it.
 */
package com.dorroro.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.image.DisplayImageOptions;
import com.android.image.ImageLoader;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.MaopAppBean;
import com.dorroro.db.MaopAppBeanManager;
import com.pelsano.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心的适配器
 */
class AppAdapter extends BaseAdapter {

    private List<MaopAppBean.DataBean> dataBeans;
    private LayoutInflater layoutInflater;
    Activity context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The same drawable is shown while loading, for an empty URI and on failure. Images are cached
     * in memory and on disk.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.sy_add_app)
            .showImageForEmptyUri(R.drawable.sy_add_app)
            .showImageOnFail(R.drawable.sy_add_app)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();

    public AppAdapter(Activity context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        dataBeans = new ArrayList<>();
        setData();
    }

    private void setData() {
        // Keeps only rows whose MaopAppBean.APP_STATUS column equals the current request URL, so
        // each server address has its own app list.
        List<MaopAppBean.DataBean> list = MaopAppBeanManager.getInstance().query(MaopAppBean.APP_STATUS + "=?", new String[]{UserInfoManager.getInstance().requestUrl()});
        // A null or empty result leaves dataBeans empty, and getCount returns 0.
        if (list != null && list.size() > 0) {
            dataBeans.clear();
            for (MaopAppBean.DataBean appModel : list) {
                // Entries with AppEn "addApp" are left out of the list.
                if (!"addApp".equals(appModel.AppEn))
                    dataBeans.add(appModel);
            }
        }

    }


    @Override
    public int getCount() {
        return dataBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return dataBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Each row layout is inflated once. Its children are cached in a ViewHolder stored as the
        // view's tag, and recycled rows reuse it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.app_center_item, null);
            holder.image_item = (ImageView) convertView.findViewById(R.id.image_item);
            holder.text_item = (TextView) convertView.findViewById(R.id.text_item);
            holder.btn_open = (Button) convertView.findViewById(R.id.btn_open);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MaopAppBean.DataBean appModel = dataBeans.get(position);
        imageLoader.displayImage(appModel.getAppIco(), holder.image_item, defaultDisplayImageOptions);
        holder.text_item.setText(appModel.AppName);

        // Both branches set text, background, enabled state and color, because a recycled row
        // still carries the previous item's state.
        if ("0".equals(appModel.IsDefault)) {

            holder.btn_open.setEnabled(true);
            holder.btn_open.setText("添加");
            holder.btn_open.setBackgroundResource(R.drawable.app_add_selector);
            holder.btn_open.setTextColor(context.getResources().getColor(R.color.topcolor));
        } else {
            holder.btn_open.setText("添加");
            holder.btn_open.setBackgroundResource(R.drawable.app_btn_add_e);
            holder.btn_open.setEnabled(false);
            holder.btn_open.setTextColor(context.getResources().getColor(R.color.maop_right_text_color));
        }

        // The listener is reset on every bind so it captures this row's appModel rather than the
        // one a recycled view last showed. A disabled button delivers no clicks, so only apps with
        // IsDefault "0" get here.
        holder.btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appModel.IsDefault = "1";
                MaopAppBeanManager.getInstance().updata(appModel);
                // Result code 502 tells the caller that an app was added before this screen
                // closes.
                context.setResult(502);
                context.finish();
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        ImageView image_item;
        TextView text_item;
        Button btn_open;
    }

}
