/*
 * Shows a user's clock-in records in a list: rows saved in the local database for the current
 * server and user, followed by records pushed in from the server through setClockListBeans.
 * notifyDataSetChanged is overridden to rebuild that merged list through setData, so every refresh
 * re-reads the database. getView picks one of two display paths from each record's up-result flag.
 * Local records ("0" or "2") load photos from file paths and show the profile picture and name
 * stored in SharedPreferences. Server records ("1") load photos from the image base URL.
 * Long-pressing a "0" record asks before deleting it from the database, then refreshes the list.
 */
package com.dorroro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abs.kit.KitCheck;
import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.android.image.DisplayImageOptions;
import com.android.image.ImageLoader;
import com.bumptech.glide.Glide;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.ClockBean;
import com.dorroro.bean.ClockListBean;
import com.dorroro.db.ClockBeanDbManger;
import com.dorroro.dialog.SelfHintDialog;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.TimeUtils;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AtteClockListAdapter extends BaseAdapter {

    /**
     * Merged list the rows read from: database records first, then server records. setData clears
     * and refills it in place.
     */
    private List<ClockBean> listBeans;
    private Context context;
    /**
     * Shared by every instance, since it is a static singleton loader.
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    /**
     * Raw server records. They are kept so that each rebuild in setData can turn them into
     * ClockBean rows again.
     */
    private List<ClockListBean.DataBean> clockListBeans;
    /**
     * "userinfo" preferences, read in getView for the avatar path ("HeatSrc") and display name
     * ("RealName") shown on local records.
     */
    private SharedPreferences sharedPreferences;

    public List<ClockBean> getListBeans() {
        return listBeans;
    }

    /**
     * Storing the list and then notifying is what makes server records appear, because the
     * overridden notifyDataSetChanged rebuilds listBeans from this field.
     */
    public void setClockListBeans(List<ClockListBean.DataBean> clockListBeans) {
        this.clockListBeans = clockListBeans;
        notifyDataSetChanged();
    }

    public AtteClockListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        listBeans = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences("userinfo",
                context.MODE_PRIVATE);
        // Before the first load, database rows whose up-result is "2" are purged, so they are
        // never listed after the adapter is created.
        ClockBeanDbManger.getInstance().delete(ClockBean.UP_RESULT + "=?", new String[]{"2"});
        setData();
    }

    /**
     * Rebuilds the list from two sources. Database rows are keyed by request URL plus user id, so
     * another server or account sees none of them. Each server record is copied into a ClockBean
     * with up-result "1", which routes it to the remote-image branch in getView. On the first
     * call, from the constructor, clockListBeans is still null, so only database rows load.
     */
    private void setData() {
        listBeans.clear();
        String requestUrl = UserInfoManager.getInstance().requestUrl();
        String userId = UserInfoManager.getInstance().userId();
        String key = requestUrl+userId;
        listBeans.addAll(ClockBeanDbManger.getInstance().query(ClockBean.USER_KEY+"=?",new String[]{key}));
        if(clockListBeans != null && clockListBeans.size() > 0) {
            for (ClockListBean.DataBean dataBean : clockListBeans) {
                ClockBean clockBean = new ClockBean();
                clockBean.setPath(dataBean.PicPath);
                clockBean.setLatitude(dataBean.latitude);
                clockBean.setLongitude(dataBean.Longitude);
                clockBean.setSignTime(dataBean.SignTime);
                clockBean.setSignAddr(dataBean.Address);
                clockBean.setRemark(dataBean.Remark);
                clockBean.setUserHeader(dataBean.Pic);
                clockBean.setUpResult("1");//打卡记录
                listBeans.add(clockBean);
            }
        }

    }

    /**
     * Overridden so that any refresh, including the one after a delete, re-reads the database
     * before the view updates; callers never edit listBeans directly.
     */
    @Override
    public void notifyDataSetChanged() {
        setData();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBeans == null ? 0 : listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return listBeans.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable across refreshes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and the holder is cached as a tag. Every branch below must
        // therefore set the visibility of all image and label views, or a recycled row keeps stale
        // state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.atteclock_item, null);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.remark = (TextView) convertView.findViewById(R.id.Remark);
            holder.num = (TextView) convertView.findViewById(R.id.number);
            holder.Address = (TextView) convertView.findViewById(R.id.Address);
            holder.signTime = (TextView) convertView.findViewById(R.id.SignTime);
            holder.pic = (ImageView) convertView.findViewById(R.id.Pic);
            holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.offline = (TextView) convertView.findViewById(R.id.offline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ClockBean clockBean = listBeans.get(position);
        // The listener is re-bound on each bind so it captures this position's record. Returning
        // false for non-"0" records leaves the long press unconsumed.
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ("0".equals(clockBean.getUpResult())) {
                    KitLog.e("===============长按");
                    delete(clockBean);
                    return true;
                }
                return false;
            }
        });
        // Row numbers are 1-based: position 0 shows "1".
        holder.num.setText((position + 1) + "");
        holder.remark.setText(clockBean.getRemark());
        // The destination is written longitude first, e.g. 116.4,39.9. The address text is
        // URI-encoded before being placed in the map page URL.
        final String dest = clockBean.getLongitude() + "," + clockBean.getLatitude();
        final String destName = clockBean.getSignAddr();
        holder.Address.setText(clockBean.getSignAddr());
        holder.Address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContentActivity.class);
                intent.putExtra("url", "http://m.amap.com/navi/?dest=" + dest + "&destName=" + Uri.encode(destName) + "&hideRouteIcon=1&key=" + "YOUR_AMAP_KEY");
                intent.putExtra("title", "地图");
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }
        });


        // Local-record branch, taken for any flag other than "1". All three images are hidden
        // first, and only as many are re-shown as there are comma-separated paths.
        if (!"1".equals(clockBean.getUpResult())) {
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
            // The "offline" label shows for every non-"1" record except "2".
            if("2".equals(clockBean.getUpResult())){
                holder.offline.setVisibility(View.GONE);
            }else{
                holder.offline.setVisibility(View.VISIBLE);
            }
            if (!RegexValidateUtil.isNull(clockBean.getPath())) {
                // Paths fill the slots from the right. For "a.jpg,b.jpg", a.jpg goes to image3 and
                // b.jpg to image2, and image1 stays hidden. Four or more paths show no image.
                String[] split = clockBean.getPath().split(",");
                if (split.length == 1) {
                    holder.image3.setVisibility(View.VISIBLE);
                    Glide.with(context).load(new File(split[0])).into(holder.image3);
                } else if (split.length == 2) {
                    holder.image3.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(new File(split[0])).into(holder.image3);
                    Glide.with(context).load(new File(split[1])).into(holder.image2);
                } else if (split.length == 3) {
                    holder.image3.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(new File(split[0])).into(holder.image3);
                    Glide.with(context).load(new File(split[1])).into(holder.image2);
                    Glide.with(context).load(new File(split[2])).into(holder.image1);
                }
            }
            // Local records always show the current user's stored avatar and name, not values from
            // the record itself.
            imageLoader.displayImage(UserInfoManager.getInstance().imageUrl() + sharedPreferences.getString("HeatSrc", ""), holder.pic);
            // The sign time is reformatted to month-day hour:minute for local records. Server
            // records show the raw string.
            holder.signTime.setText(sharedPreferences.getString("RealName", "") + "  " + TimeUtils.strToDateYMS(clockBean.getSignTime(), "MM-dd HH:mm"));
        } else {
            holder.signTime.setText(clockBean.getSignTime());
            holder.offline.setVisibility(View.GONE);
            imageLoader.displayImage(clockBean.getUserHeader(), holder.pic);
            if (KitCheck.isEmpty(clockBean.getPath())) {
                holder.image1.setVisibility(View.GONE);
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);
            } else {
                holder.image1.setVisibility(View.VISIBLE);
                holder.image2.setVisibility(View.VISIBLE);
                holder.image3.setVisibility(View.VISIBLE);
                String[] pics = ArrayUtils.convertStrToArray2(clockBean.getPath());
                // Two names fill image1 and image2, and three fill all slots. Any other count puts
                // the whole path string into image1 as one URL.
                if (pics.length == 2) {
                    holder.image1.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image3.setVisibility(View.GONE);
                    imageLoader.displayImage(UserInfoManager.getInstance().imageUrl() + pics[0], holder.image1, defaultDisplayImageOptions);
                    imageLoader.displayImage(UserInfoManager.getInstance().imageUrl() + pics[1], holder.image2, defaultDisplayImageOptions);
                } else if (pics.length == 3) {
                        holder.image1.setVisibility(View.VISIBLE);
                        holder.image2.setVisibility(View.VISIBLE);
                        holder.image3.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(UserInfoManager.getInstance().imageUrl() + pics[0], holder.image1, defaultDisplayImageOptions);
                        imageLoader.displayImage(UserInfoManager.getInstance().imageUrl() + pics[1], holder.image2, defaultDisplayImageOptions);
                        imageLoader.displayImage(UserInfoManager.getInstance().imageUrl() + pics[2], holder.image3, defaultDisplayImageOptions);
                } else {
                    imageLoader.displayImage(UserInfoManager.getInstance().imageUrl() + clockBean.getPath(), holder.image1, defaultDisplayImageOptions);
                    holder.image1.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.GONE);
                    holder.image3.setVisibility(View.GONE);
                }
            }
        }
        try {
            // Click handlers mirror the right-to-left fill: image3 opens path[0], image2 path[1],
            // image1 path[2]. Local records pass one path with isOffOnline set. Server records
            // pass the full path string plus which slot was tapped.
            final String[] path = clockBean.getPath().split(",");
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"1".equals(clockBean.getUpResult())) {
                        KitIntent.get(context).put("urls", path[2]).put("isOffOnline", true).put("img", "image1").activity(ViewPagerActivity.class);
                    } else {
                        context.startActivity(new Intent(context, ViewPagerActivity.class).putExtra("urls", clockBean.getPath()).putExtra("img", "image1"));
                    }
                }
            });
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"1".equals(clockBean.getUpResult())) {
                        KitIntent.get(context).put("urls", path[1]).put("isOffOnline", true).put("img", "image2").activity(ViewPagerActivity.class);
                    } else {
                        context.startActivity(new Intent(context, ViewPagerActivity.class).putExtra("urls", clockBean.getPath()).putExtra("img", "image2"));
                    }
                }
            });
            holder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"1".equals(clockBean.getUpResult())) {
                        KitIntent.get(context).put("urls", path[0]).put("isOffOnline", true).put("img", "image3").activity(ViewPagerActivity.class);
                    } else {
                        context.startActivity(new Intent(context, ViewPagerActivity.class).putExtra("urls", clockBean.getPath()).putExtra("img", "image3"));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Field initializers run before the constructor body, so these options exist before the first
     * getView despite their position in the file. The same placeholder covers loading, empty URI
     * and failure, and results are cached in memory and on disk.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.go_out_photo)
            .showImageForEmptyUri(R.drawable.go_out_photo)
            .showImageOnFail(R.drawable.go_out_photo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();

    /**
     * Confirmation dialog; the "no" button has no listener. On confirm, every database row with
     * this sign time is deleted, so records sharing a sign time go together. The list is then
     * rebuilt through the overridden notify.
     */
    private void delete(final ClockBean clockBean) {
        SelfHintDialog selfHintDialog = new SelfHintDialog(context);
        selfHintDialog.setTitle("温馨提示");
        selfHintDialog.setMessage("你确定要删除这次打卡记录吗？");
        selfHintDialog.setNoOnclickListener("再想想", null);
        selfHintDialog.setYesOnclickListener("删除", new SelfHintDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                ClockBeanDbManger.getInstance().delete(ClockBean.SIGN_TIME + "=?", new String[]{clockBean.getSignTime() + ""});
                AtteClockListAdapter.this.notifyDataSetChanged();
            }
        });
        selfHintDialog.show();
    }

    /**
     * Caches one row's views so that recycled rows skip repeated lookups.
     */
    public class ViewHolder {
        LinearLayout layout;
        TextView remark;
        TextView signTime;
        TextView Address;
        ImageView pic, image1, image2, image3;
        TextView num;
        TextView offline;
    }
}
