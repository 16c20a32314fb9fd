/*
 * Shows a list of groups, each row holding a title and a nested vertical list built by FlowAdapter
 * from that group's items. The group's viewType decides whether entries render as departments
 * (name plus a count, click to drill in) or as users (initial or picture avatar, long press to
 * call, optional checkbox). Clicks go to the host through the OnItemOnclick listener. Users
 * toggled in selection mode collect in checkOrganization, which the three-argument constructor
 * seeds from a given list and getCheckOrganization prunes of unchecked entries before returning.
 */
package com.dorroro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.abs.kit.KitCheck;
import com.abs.kit.KitLog;
import com.bumptech.glide.Glide;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.OrganizationProduct;
import com.dorroro.bean.PhoneBookBean;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.adapter.SpaceItemDecoration;
import com.pelsano.activity.entity.OrganizationModel;
import com.pelsano.activity.utils.GlideRoundTransform;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrganizationNAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OrganizationNAdapter";

    /**
     * Held by reference; each entry becomes one outer row, and its title, itemList, viewType and
     * isSendIm drive that row's nested list.
     */
    private List<OrganizationProduct.Classify> classifies;
    /**
     * Read when user rows bind and when they are clicked, switching between selection mode and a
     * plain user click.
     */
    private boolean isShowCheck = false;
    private OnItemOnclick onItemOnclick;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by every nested FlowAdapter, so selections from all groups land in one list; it can
     * hold beans whose isCheck is false until getCheckOrganization prunes them.
     */
    private ArrayList<PhoneBookBean.DataBean> checkOrganization;

    public OrganizationNAdapter(Context context, List<OrganizationProduct.Classify> classifies) {
        this.context = context;
        this.classifies = classifies;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The given beans are copied into a new list, so later adds and removes leave the caller's
     * list alone, though the bean objects themselves are shared.
     */
    public OrganizationNAdapter(Context context, List<OrganizationProduct.Classify> classifies, List<PhoneBookBean.DataBean> deptdataBeans) {
        this.context = context;
        this.classifies = classifies;
        inflater = LayoutInflater.from(context);
        setClassifies(deptdataBeans);
    }

    /**
     * Nothing is notified, so rows already bound keep their old checkbox visibility and click mode
     * until they are bound again.
     */
    public void setCheck(boolean isShowCheck) {
        this.isShowCheck = isShowCheck;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(inflater.inflate(R.layout.item_organization_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ProductHolder productHolder = (ProductHolder) holder;
        OrganizationProduct.Classify classify = classifies.get(position);
        // A fresh layout manager and FlowAdapter are made on every bind because the row view may
        // be recycled for a different group, and one layout manager cannot serve two
        // RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        productHolder.item_organization_title.setText(classify.title);
        productHolder.item_organization_rv.setLayoutManager(layoutManager);
        productHolder.item_organization_rv.setAdapter(new FlowAdapter(classify.itemList, classify.viewType, classify.isSendIm));
    }

    public String getTitle(int positon) {
        return classifies.get(positon).title;
    }

    public ArrayList<PhoneBookBean.DataBean> getCheckOrganization() {
        // After a removal i is stepped back so the element shifted into slot i is also tested; for
        // [A unchecked, B unchecked, C checked], A goes, i returns to 0, B goes, and only C
        // remains.
        for (int i = 0; i < checkOrganization.size(); i++) {
            if (!checkOrganization.get(i).isCheck) {
                checkOrganization.remove(i);
                i--;
            }
        }
        KitLog.e(checkOrganization.size());
        return checkOrganization;
    }

    private void setClassifies(List<PhoneBookBean.DataBean> deptdataBeans) {
        checkOrganization = new ArrayList<>(deptdataBeans);
    }

    @Override
    public int getItemCount() {
        return classifies.size();
    }

    public void setOnItemOnclick(OnItemOnclick onItemOnclick) {
        this.onItemOnclick = onItemOnclick;
    }


    class ProductHolder extends RecyclerView.ViewHolder {

        private TextView item_organization_title;
        private RecyclerView item_organization_rv;

        public ProductHolder(View itemView) {
            super(itemView);
            item_organization_title = (TextView) itemView.findViewById(R.id.item_organization_title);
            item_organization_rv = (RecyclerView) itemView.findViewById(R.id.item_organization_rv);
            // The spacing decoration is added once per holder at creation, so recycling does not
            // stack extra gaps; 1dp is converted to pixels first.
            item_organization_rv.addItemDecoration(new SpaceItemDecoration(dp2px(1f)));
        }
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_1,
        ITEM_TYPE_2,
    }


    /**
     * Inner, not static, so it reads the outer context, isShowCheck, onItemOnclick and
     * checkOrganization directly.
     */
    class FlowAdapter extends RecyclerView.Adapter<BaseViewHolder> {


        private List<PhoneBookBean.DataBean> list;
        private ITEM_TYPE type;
        private boolean isSendIm;

        public FlowAdapter(List<PhoneBookBean.DataBean> list, ITEM_TYPE type, boolean isSendIm) {
            this.list = list;
            this.type = type;
            this.isSendIm = isSendIm;

        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The values come from getItemViewType: 1 for departments, 2 for users; any other
            // value falls through to null.
            switch (viewType) {
                case 1:
                    View view_0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_organization_second, parent, false);
                    return new BaseViewHolder(view_0, context);
                case 2:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_organization_second_1, parent, false);
                    return new BaseViewHolder(view, context);

            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final PhoneBookBean.DataBean deptdataBean = list.get(position);
            switch (type) {
                case ITEM_TYPE_1:
                    holder.setText(R.id.item_second_text, deptdataBean.DeptName);
                    try {
                        // A department with neither children nor users hides its arrow, blanks its
                        // count and clears the listener, so a recycled view does not keep an
                        // earlier row's click.
                        if (deptdataBean.ChildCount == 0 && deptdataBean.UserCount == 0) {
                            holder.setVisible(R.id.item_second_img, false);
                            holder.setText(R.id.item_second_num, "");
                            holder.getView(R.id.item_second_ll).setOnClickListener(null);
                        } else {
                            holder.setVisible(R.id.item_second_img, true);
                            // The child count wins when non-zero; ChildCount 3 and UserCount 10
                            // shows "3", while ChildCount 0 and UserCount 10 shows "10".
                            holder.setText(R.id.item_second_num, deptdataBean.ChildCount != 0 ? deptdataBean.ChildCount + "" : deptdataBean.UserCount + "");
                            holder.setOnClickListener(R.id.item_second_ll, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onItemOnclick != null) {
                                        onItemOnclick.itemOnlick(deptdataBean);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ITEM_TYPE_2:
                    final CheckBox checkBox;
                    // The long-press call dialog is only wired when the context is an MpBaseUI,
                    // since that type supplies the dialog and the dialing.
                    if (context instanceof MpBaseUI) {
                        final MpBaseUI baseUI = (MpBaseUI) context;
                        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // A long press on a user whose Mobile is the empty string shows no
                                // dialog; otherwise confirming the dialog dials the number.
                                if (!"".equals(deptdataBean.Mobile)) {
                                    baseUI.showViewDialog("拨打" + deptdataBean.RealName + "的电话：\n" + deptdataBean.Mobile, "拨打", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            baseUI.clickCallPhone(deptdataBean.Mobile);
                                        }
                                    });
                                }
                                // Returning true consumes the long press, so the item's click
                                // listener does not fire as well.
                                return true;
                            }
                        });

                    }
                    holder.setText(R.id.item_organization_user_name, deptdataBean.RealName + "（" + deptdataBean.DutyName + "）");
                    holder.setText(R.id.item_organization_user_department, deptdataBean.DeptName);
                    final ImageView ivHeadImage = ((ImageView) holder.getView(R.id.item_organization_user_img));
                    final TextView textview = (TextView) holder.getView(R.id.text_view);
                    try {
                        // The first character of RealName is the placeholder avatar, tinted with
                        // bgColor; Color.parseColor throws on an unparsable color, which lands in
                        // the catch below.
                        final String ss = list.get(position).RealName;
                        if (!KitCheck.isEmpty(ss)) {
                            textview.setText(ss.substring(0, 1));
                            GradientDrawable myGrad = (GradientDrawable) textview.getBackground();
                            myGrad.setColor(Color.parseColor(list.get(position).bgColor));
                        } else {
                            // mutate() gives this view its own drawable state, so the transparent
                            // fill does not spread to other views sharing the same background.
                            textview.setText("");
                            ((GradientDrawable) textview.getBackground().mutate()).setColor(Color.TRANSPARENT);
                        }
                        // A non-empty Pic replaces the initial with a picture loaded through Glide
                        // and rounded with radius 8.
                        if (!RegexValidateUtil.isNull(deptdataBean.Pic)) {
                            textview.setVisibility(View.GONE);
                            ivHeadImage.setVisibility(View.VISIBLE);
                            Glide.with(ivHeadImage.getContext())
                                    .load(OrganizationModel.getIcon(context, deptdataBean.Pic))
                                    .transform(new GlideRoundTransform(context, 8))
                                    .into(ivHeadImage);
                        } else {
                            textview.setVisibility(View.VISIBLE);
                            ivHeadImage.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any failure while building the avatar falls back to showing the initial
                        // text and hiding the image.
                        e.printStackTrace();
                        textview.setVisibility(View.VISIBLE);
                        ivHeadImage.setVisibility(View.GONE);
                    }
                    checkBox = (CheckBox) holder.getView(R.id.item_check);
                    // The checked state is restored from the bean on every bind, so recycled views
                    // follow the model rather than a previous row.
                    checkBox.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(deptdataBean.isCheck);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no listener set, a click does nothing at all, not even toggling
                            // the checkbox.
                            if (onItemOnclick != null) {
                                if (isShowCheck) {
                                    if (deptdataBean.isCheck) {
                                        deptdataBean.isCheck = false;
                                    } else {
                                        deptdataBean.isCheck = true;
                                    }
                                    checkBox.setChecked(deptdataBean.isCheck);

                                    // Removing then re-adding moves an already listed bean to the
                                    // end; a bean just unchecked stays listed with isCheck false.
                                    if (checkOrganization.contains(deptdataBean)) {
                                        checkOrganization.remove(deptdataBean);
                                        checkOrganization.add(deptdataBean);
                                    } else {
                                        checkOrganization.add(deptdataBean);
                                    }

                                    // The whole shared list goes to the host, unchecked entries
                                    // included; getCheckOrganization is what filters them.
                                    onItemOnclick.itemCheckClick(checkOrganization);
                                } else {
                                    // Outside selection mode the user is forwarded together with
                                    // the group's isSendIm flag.
                                    onItemOnclick.itemUserOnClick(deptdataBean, isSendIm);
                                }
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null item list yields zero rows instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return type == ITEM_TYPE.ITEM_TYPE_1 ? 1 : 2;
        }
    }

    /**
     * Implemented by the host: department drill-in, plain user click, and selection changes
     * carrying the shared list.
     */
    public interface OnItemOnclick {
        void itemOnlick(PhoneBookBean.DataBean datas);

        void itemUserOnClick(PhoneBookBean.DataBean datas, boolean issendIm);

        void itemCheckClick(ArrayList<PhoneBookBean.DataBean> organizationChecks);
    }

    /**
     * Scales by display density and truncates; at density 2.0, 1dp gives 2px, and at 1.5, 1dp
     * gives 1px.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
