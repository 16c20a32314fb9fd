/*
 * Backs a RecyclerView of picked images that ends with an "add" placeholder, which is an Upload
 * with no file path. addPic rebuilds the list and appends the placeholder while the list is below
 * maxCount. Binding shows the add icon and click callback for the placeholder, or loads the image
 * with a delete button for a real item, and delete goes through remove, which restores the
 * placeholder when the list was full.
 */
package com.dorroro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorroro.bean.Upload;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class AddPicAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ItemIconOnclick itemIconOnclick;

    public void setItemIconOnclick(ItemIconOnclick itemIconOnclick) {
        this.itemIconOnclick = itemIconOnclick;
    }

    public interface ItemIconOnclick {
        void onClick(Upload upload);
    }

    private Context context;
    private List<Upload> itemPicList;

    /**
     * Example with 9: 8 images become 9 items plus a placeholder; 9 images give 9 items and no
     * placeholder.
     */
    private int maxCount = 9;

    public void setMaxCount(int maxCount) {
        // Negative values reset the limit to 9 and zero is kept; the limit only affects later
        // addPic calls.
        this.maxCount = maxCount < 0 ? 9 : maxCount;
    }

    public AddPicAdapter(Context context) {
        this.context = context;
        this.itemPicList = new ArrayList<>();
        // A new adapter starts with only the placeholder.
        addPic(null);
    }

    // 没有文件路径的 Upload 作为末尾的添加图片占位项
    public void addPic(List<Upload> list) {
        // The contents are replaced, not appended to.
        itemPicList.clear();
        if (list == null || list.size() == 0)
            itemPicList.add(new Upload());
        else {
            itemPicList.addAll(list);
            if (itemPicList.size() < maxCount)
                itemPicList.add(new Upload());
        }
        notifyDataSetChanged();
    }

    public void remove(Upload upload, int adapterPosition) {
        // This covers deleting the last item when it is a real image, which happens when the list
        // is full: a placeholder is added first. Example: 9 of 9 images, delete position 8, and
        // the list ends as 8 images plus a placeholder.
        if (adapterPosition == itemPicList.size() - 1 && !RegexValidateUtil.isNull(upload.filePath))
            itemPicList.add(new Upload());
        if (upload != null)
            itemPicList.remove(upload);
        notifyDataSetChanged();
    }

    /**
     * The returned list is the live one, so it still holds the placeholder.
     */
    public List<Upload> getPicList() {
        return itemPicList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_add_topic_pic, parent, false);
        return new BaseViewHolder(rootView, context);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final Upload upload = itemPicList.get(position);
        ImageView itemDel = holder.getView(R.id.item_del);
        final ImageView itemIcon = holder.getView(R.id.item_icon);
        // The isDelete flag is reset on each bind from whether the item has a file path.
        if (RegexValidateUtil.isNull(upload.filePath)) {
            itemIcon.setImageResource(R.drawable.icon_addpic_unfocused);
            upload.isDelete = false;
            itemDel.setVisibility(View.GONE);
            // No click listener is attached to the placeholder when the callback is unset at bind
            // time.
            if (itemIconOnclick != null)
                itemIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemIconOnclick.onClick(upload);
                    }
                });
        } else {
            upload.isDelete = true;
            itemDel.setVisibility(View.VISIBLE);
            Glide.with(context).load(upload.filePath).into(itemIcon);
            // This clears any add-click listener left over from a recycled holder.
            itemIcon.setOnClickListener(null);
            itemDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects where the item is now
                    // rather than where it was bound.
                    remove(upload, holder.getAdapterPosition());
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return itemPicList == null ? 0 : itemPicList.size();
    }

}
