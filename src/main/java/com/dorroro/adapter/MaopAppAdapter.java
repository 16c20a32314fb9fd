/*
 * Drives a grid of app tiles for the current server. notifyDataSetChanged is overridden to reload
 * from the database through setData, which keeps only tiles flagged IsDefault "1" and appends a
 * fixed "add app" tile. In delete mode, every tile except "add app" shows a minus icon. Tapping it
 * sets IsDefault to "0", saves the change and refreshes, so the tile drops out on the reload.
 */
package com.dorroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.MaopAppBean;
import com.dorroro.db.MaopAppBeanManager;
import com.pelsano.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MaopAppAdapter extends BaseAdapter {
    private List<MaopAppBean.DataBean> dataBeans;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Delete mode. The setter refreshes immediately, which also reloads from the database.
     */
    private boolean isShowDelete;
    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }
    public boolean isShowDelete() {
        return isShowDelete;
    }
    public MaopAppBean.DataBean getItemData(int position){
        return dataBeans.get(position);
    }

    public MaopAppAdapter(Context context) {
        this.context = context;
        dataBeans = new ArrayList<>();
        setData();
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Uses the caller's list as is, without a database load. A later notifyDataSetChanged still
     * runs setData, which clears and refills this same list whenever the query returns rows.
     */
    public MaopAppAdapter(Context context, List<MaopAppBean.DataBean> dataBeans) {
        this.context = context;
        this.dataBeans = dataBeans;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Rows are matched by APP_STATUS equal to the request URL. If nothing matches, the list is
     * left untouched rather than cleared. The "add app" tile is always appended last, e.g. 3
     * default apps give 4 tiles.
     */
    private void setData() {
        List<MaopAppBean.DataBean> query = MaopAppBeanManager.getInstance().query(MaopAppBean.APP_STATUS + "=?", new String[]{UserInfoManager.getInstance().requestUrl()});
        if(query != null && query.size() > 0) {
            dataBeans.clear();
            for (MaopAppBean.DataBean dataBean : query) {
                if("1".equals(dataBean.IsDefault)){
                    dataBeans.add(dataBean);
                }
            }
            // The synthetic "add app" tile has Num "0", so it never shows a badge.
            MaopAppBean.DataBean dataBean = new MaopAppBean.DataBean();
            dataBean.AppName = "添加应用";
            dataBean.AppEn = "addApp";
            dataBean.Num = "0";
            dataBean.Orders = "100";
            dataBean.AppIco = "";
            dataBean.IsDefault = "1";
            dataBean.IsEnable = "1";
            dataBean.status = UserInfoManager.getInstance().requestUrl();
            dataBeans.add(dataBean);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        setData();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataBeans != null ? dataBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are recycled without a holder, so each bind looks up its views again and must
        // reset every visibility.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.grid_item, null);
        }
        final MaopAppBean.DataBean dataBean = dataBeans.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.text_item);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_item);
        ImageView jian = (ImageView) convertView.findViewById(R.id.jian);
        TextView num = (TextView) convertView.findViewById(R.id.num);
        String number = dataBean.Num;
        // Badge rules: "0" hides it, values of 10 or more show "N", and smaller counts show the
        // number, e.g. "12" shows "N" and "3" shows "3".
        if("0".equals(number)){
            num.setVisibility(View.GONE);
        }else{
            num.setVisibility(View.VISIBLE);
            if(Integer.parseInt(number)>=10){
                num.setText("N");
            }else{
                num.setText(number);
            }
        }
        textView.setText(dataBean.AppName);
            if("addApp".equals(dataBean.AppEn)){
                imageView.setImageResource(R.drawable.sy_add_app);
            }else{
                Glide.with(context).load(dataBean.getAppIco()).error(R.drawable.ic_launcher).into(imageView);
            }
        // In delete mode the badge is hidden on deletable tiles, so the minus icon stands alone.
        if(isShowDelete){
            if(!"addApp".equals(dataBean.AppEn)){
                jian.setVisibility(View.VISIBLE);
                num.setVisibility(View.GONE);
            }else{
                jian.setVisibility(View.GONE);
            }
        }else{
            jian.setVisibility(View.GONE);
        }
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping IsDefault removes the tile on the next setData, which keeps only "1"
                // tiles. This refresh triggers that reload.
                dataBean.IsDefault = "0";
                MaopAppBeanManager.getInstance().updata(dataBean);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
