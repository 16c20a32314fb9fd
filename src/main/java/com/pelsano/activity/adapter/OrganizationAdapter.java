/*
 * Builds a two-level RecyclerView. Each outer row shows one Product.Classify title above an inner
 * RecyclerView whose FlowAdapter lists that group's department entries. The group's viewType picks
 * the inner layout for the whole group: department rows with a count, or user rows with an avatar.
 * Clicks in the inner lists go to the one OnItemOnclick stored on the outer adapter. That field is
 * read at click time, so a listener set after binding still receives later clicks.
 */
package com.pelsano.activity.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelsano.activity.R;
import com.pelsano.activity.entity.OrganizationModel;
import com.pelsano.activity.entity.Product;
import com.pelsano.activity.utils.GlideRoundTransform;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.List;

public class OrganizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OrganizationAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is held by reference and must be non-null, because getItemCount reads its size
     * directly.
     */
    private List<Product.Classify> classifies;
    private OnItemOnclick onItemOnclick;

    public OrganizationAdapter(Context context, List<Product.Classify> classifies) {
        this.context = context;
        this.classifies = classifies;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(inflater.inflate(R.layout.item_organization_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ProductHolder productHolder = (ProductHolder) holder;
        Product.Classify classify = classifies.get(position);
        // A LayoutManager can be attached to only one RecyclerView, so each bind creates a new
        // one. A new FlowAdapter is created for the same reason.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        productHolder.item_organization_title.setText(classify.title);

        productHolder.item_organization_rv.setLayoutManager(layoutManager);
        productHolder.item_organization_rv.setAdapter(new FlowAdapter(classify.itemList, classify.viewType,classify.isSendIm));
    }

    /**
     * Returns the group title at a position, for example for a section header. An index outside
     * the list throws IndexOutOfBoundsException.
     */
    public String getTitle(int position) {
        return classifies.get(position).title;
    }

    @Override
    public int getItemCount() {
        return classifies.size();
    }

    class ProductHolder extends RecyclerView.ViewHolder {

        private TextView item_organization_title;
        private RecyclerView item_organization_rv;

        public ProductHolder(View itemView) {
            super(itemView);
            item_organization_title = itemView.findViewById(R.id.item_organization_title);
            item_organization_rv = itemView.findViewById(R.id.item_organization_rv);
            // The 1dp spacing decoration is added once when the holder is created, so a recycled
            // holder does not stack extra decorations on each bind.
            item_organization_rv.addItemDecoration(new SpaceItemDecoration(dp2px(1)));
        }
    }

    class FlowAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private List<OrganizationModel.DeptdataBean> list;
        private ITEM_TYPE type;
        private boolean isSendIm;

        public FlowAdapter(List<OrganizationModel.DeptdataBean> list, ITEM_TYPE type,boolean isSendIm) {
            this.list = list;
            this.type = type;
            this.isSendIm = isSendIm;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //根据条目的viewType取创建不同的条目
            switch (viewType) {
                case 1:
                    return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_organization_second, parent, false), context);
                case 2:
                    return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_organization_second_1, parent, false), context);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {

            final OrganizationModel.DeptdataBean deptdataBean = list.get(position);
            // The type belongs to the whole inner adapter, so every item in one group is bound the
            // same way.
            switch (type) {
                case ITEM_TYPE_1:

                    holder.setText(R.id.item_second_text, deptdataBean.getDeptName());

                    try {
                        // A department with no child departments and no users hides its arrow,
                        // shows a blank count and gets no click listener. Otherwise the count
                        // prefers the child count. For example, children 3 and users 5 shows "3",
                        // and children 0 and users 5 shows "5".
                        if (deptdataBean.getChildCount() == 0 && deptdataBean.getUserCount() == 0) {
                            holder.setVisible(R.id.item_second_img, false);
                            holder.setText(R.id.item_second_num, "");
                        } else {
                            holder.setText(R.id.item_second_num, (deptdataBean.getChildCount() != 0 ? deptdataBean.getChildCount() : deptdataBean.getUserCount()) + "");
                            holder.setOnClickListener(R.id.item_second_ll, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (OrganizationAdapter.this.onItemOnclick != null) {
                                        OrganizationAdapter.this.onItemOnclick.itemOnlick(deptdataBean);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case ITEM_TYPE_2:
                    // The duty is wrapped in full-width parentheses after the name. A null name or
                    // duty is printed as the text "null" by the string concatenation.
                    holder.setText(R.id.item_organization_user_name, deptdataBean.getRealName() + "（" + deptdataBean.getDutyName() + "）");
                    holder.setText(R.id.item_organization_user_department, deptdataBean.getDeptName());
                    ImageView item_organization_user_img = (ImageView) holder.getView(R.id.item_organization_user_img);
                    TextView textView = (TextView) holder.getView(R.id.text_view);
                    // The fallback avatar is the first character of the real name. An empty or
                    // missing name leaves it blank.
                    String realName = list.get(position).getRealName();
                    textView.setText(realName == null || realName.isEmpty() ? "" : realName.substring(0, 1));
                    try {
                        // When a picture is set, Glide loads it with a rounded-corner transform of
                        // radius 8 and the letter avatar is hidden. Without a picture, or when
                        // loading throws, the letter avatar is shown instead.
                        if (!RegexValidateUtil.isNull(deptdataBean.getPic())) {
                            textView.setVisibility(View.GONE);
                            item_organization_user_img.setVisibility(View.VISIBLE);
                            Glide.with(item_organization_user_img.getContext())
                                    .load(OrganizationModel.getIcon(context, deptdataBean.getPic()))
                                    .transform(new GlideRoundTransform(context, 8))
                                    .into(item_organization_user_img);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            item_organization_user_img.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        textView.setVisibility(View.VISIBLE);
                        item_organization_user_img.setVisibility(View.GONE);
                    }

                    holder.setOnClickListener(R.id.item_organization_user_ll, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (OrganizationAdapter.this.onItemOnclick != null) {
                                // isSendIm comes from the group's Classify and is passed on so
                                // that the listener knows how that group was opened.
                                OrganizationAdapter.this.onItemOnclick.itemUserOnClick(deptdataBean, isSendIm);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The enum maps to the two integers that onCreateViewHolder switches on.
            return type == OrganizationAdapter.ITEM_TYPE.ITEM_TYPE_1 ? 1 : 2;
        }
    }

    public void setOnItemOnclick(OnItemOnclick onItemOnclick) {
        this.onItemOnclick = onItemOnclick;
    }

    private int dp2px(float dp) {
        // Converts dp to pixels using the display density, then truncates. For example, 1dp at a
        // density of 2.625 becomes 2.625, which casts to 2.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_1,
        ITEM_TYPE_2
    }

    /**
     * The first method handles department clicks and the second handles user clicks, together with
     * the group's isSendIm flag.
     */
    public interface OnItemOnclick {
        void itemOnlick(OrganizationModel.DeptdataBean deptdataBean);

        void itemUserOnClick(OrganizationModel.DeptdataBean deptdataBean,boolean isSendIm);
    }
}
