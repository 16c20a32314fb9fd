/*
 * Binds a list of image names to grid cells, loading each from the image base URL. Tapping any
 * cell opens the image viewer, passing the adapter-wide data string if it is non-empty, otherwise
 * that cell's own name.
 */
package com.dorroro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorroro.UserInfoManager;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.wcdj.ViewPagerActivity;

public class ClockPicAdapter extends BaseQuickAdapter<String,BaseViewHolder>{

    /**
     * The full picture list for the viewer. When empty, each cell passes only its own item.
     */
    private String data;

    public ClockPicAdapter(String data) {
        super(R.layout.item_clock_pic);
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, final String item) {
        final Context context = helper.itemView.getContext();
        ImageView itemPic = helper.getView(R.id.item_pic);
        String imageUrl = UserInfoManager.getInstance().imageUrl();
       Glide.with(helper.itemView.getContext()).load(imageUrl+item).into(itemPic);
        itemPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "img" extra is always "image1", whichever cell was tapped.
                context.startActivity(new Intent(context, ViewPagerActivity.class).putExtra("urls", RegexValidateUtil.isNull(data)?item:data).putExtra("img", "image1"));
            }
        });
    }
}
