/*
 * Shows a contact directory loaded from the server, grouped by each entry's getPY() key with
 * sticky group headers and a letter index. In normal mode a tapped contact either opens a detail
 * screen or is returned to the caller. In selection mode contacts are ticked and the list is
 * returned. Intent extras read in init choose the mode. PhoneBook sends the request with the
 * current QueryStr, rebuilds classifies, marks entries already in checkPhoneBook, sorts them and
 * prepends two header rows before refreshing the adapter. checkPhoneBook is the shared selection:
 * it is seeded from the launching intent, changed by onItemClick and by results from the
 * organization and group screens, and handed back through setResult with code 200.
 */
package com.dorroro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.bumptech.glide.Glide;
import com.dorroro.UserInfoManager;
import com.dorroro.adapter.CommonRecyclerAdapter;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.OrganizationCallbackBean;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.dialog.PhoneBookSelectDialog;
import com.dorroro.divider.BaseDecoration;
import com.dorroro.divider.StickyDecoration;
import com.dorroro.toolbar.OnTitleBarListener;
import com.dorroro.toolbar.TitleBar;
import com.dorroro.utils.DensityUtil;
import com.dorroro.utils.Tools;
import com.dorroro.widget.RepertoryView;
import com.dorroro.widget.WrapRecyclerView;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.AddressBookDetailActivity;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.entity.OrganizationModel;
import com.pelsano.activity.utils.GlideRoundTransform;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PhoneBookUI extends MpBaseUI {

    /**
     * Extra key used in both directions: it carries the preselected list into this screen, and it
     * carries the result back out. The result is a list from ok() and from result codes 200 and
     * 201, or a single bean from the number 1 click path and from result code 222.
     */
    public static final String phoneCallback = "phoneCallback";

    @BindView(R.id.main_recycler)
    WrapRecyclerView recyclerView;
    @BindView(R.id.repertoryView)
    RepertoryView repertoryView;
    @BindView(R.id.searchText)
    EditText searchText;
    @BindView(R.id.hlistview_ll)
    LinearLayout hlistviewLl;
    @BindView(R.id.hlistview)
    HorizontalListView hlistview;
    @BindView(R.id.base_toolbar)
    TitleBar titleBar;
    @BindView(R.id.check_phone)
    TextView checkPhone;
    /**
     * Built in setCheckNum only while isShowCheck is true, and handed checkPhoneBook itself
     * together with the dialog title.
     */
    PhoneBookSelectDialog selectDialog;

    private CommonRecyclerAdapter bookAdapter;
    private Handler mHander = new Handler();
    /**
     * Adapter backing list in display order. After a successful load, indices 0 and 1 hold the two
     * header rows. The letter index and the sticky decoration both look up rows by their position
     * in this list.
     */
    private List<PhoneBookBean.DataBean> classifies = new ArrayList<>();
    /**
     * Current selection, returned by ok() and merged from child screens. The contains and remove
     * calls on it compare through DataBean equality, not by identity.
     */
    private ArrayList<PhoneBookBean.DataBean> checkPhoneBook = new ArrayList<>();

    private boolean isShowCheck = false;
    private boolean isBack = false;
    /**
     * Read from the "flag" extra and used only when isShowCheck is false: 1 returns the tapped
     * contact, 4 ignores taps, and any other value opens AddressBookDetailActivity.
     */
    private int number = 0;// 用于区别界面入口

    private boolean isCreateGroup = false;// 判断是否是创建群组界面过来的
    /**
     * Sent as the QueryStr request parameter on every load. It is set by a search and reset to
     * empty by the cancel button.
     */
    private String QueryStr = "";

    @Override
    protected boolean isBindBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main_phone_book);
        ButterKnife.bind(this);
        init();
    }

    private void init() {

        // A missing extra falls back to false or 0, so a plain launch is a browse screen without a
        // back icon.
        isCreateGroup = getIntent().getBooleanExtra("createGroup", false);
        isBack = getIntent().getBooleanExtra("isBack", false);
        isShowCheck = getIntent().getBooleanExtra("isShowCheck", false);
        number = getIntent().getIntExtra("flag", 0);

        // Null when the caller passed no list, for example through the createGroup overload of
        // startPhoneBook, in which case the selection starts empty.
        ArrayList<PhoneBookBean.DataBean> phoneBeanList = getIntent().getParcelableArrayListExtra(PhoneBookUI.phoneCallback);
        if (phoneBeanList != null) {
            checkPhoneBook.addAll(phoneBeanList);
        }

        titleBar.setTitle("通讯录");
        // onLeftClick only finishes when isBack is true, so with no icon a tap on the left side
        // does nothing.
        titleBar.setLeftIcon(isBack ? getResources().getDrawable(R.drawable.back_n) : null);
        // The right title is blank outside selection mode, yet onRightClick still finishes the
        // activity whenever it fires.
        titleBar.setRightTitle(isShowCheck ? "关闭" : "");
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {//返回
                if(isBack){
                    finish();
                }
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onRightClick(View view) {
                finish();
            }
        });

        // Scans classifies linearly for the first row whose getPY() equals the pressed letter and
        // scrolls that row to the top with zero offset. For example, 'B' over rows [#, #, A, B]
        // scrolls to index 3. Returns false when no row carries that letter.
        repertoryView.setOnGetLetterListener(new RepertoryView.OnGetLetterListener() {
            @Override
            public boolean OnGetLetter(char word) {
                // 获取所在字母的位置
                for (int i = 0; i < classifies.size(); i++) {
                    if (classifies.get(i).getPY().equals(word + "")) {
                        // 获取到RecyclerView的布局管理器
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        return true;
                    }
                }
                return false;
            }
        });

        initRecycler();
        // Only this first load shows the loading indicator; later reloads pass false.
        PhoneBook(true);
        // The cancel button clears both the stored query and the field, then reloads the full list
        // without an indicator.
        TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        cancel_btn.setVisibility(View.VISIBLE);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//刷新所有
                QueryStr = "";
                searchText.setText("");
                PhoneBook(false);
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a load. Blank input shows a toast and
                // consumes the action without sending any request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String string = searchText.getText().toString().trim();
                    if (TextUtils.isEmpty(string)) {
                        Toast.makeText(PhoneBookUI.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    QueryStr = string;
                    PhoneBook(false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 选择人员的dialog
     */
    private void setCheckNum() {
        // Run after every load and every toggle, so the bottom bar and its count always follow
        // checkPhoneBook.size().
        hlistviewLl.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
        if (!isShowCheck) {
            return;
        }

        if (selectDialog == null) {
            selectDialog = new PhoneBookSelectDialog(this, R.style.transparentFrameWindowStyle, null, checkPhoneBook, "已选择人员");
        }

        checkPhone.setText("已选择: " + checkPhoneBook.size() + " 人");

    }

    @OnClick(R.id.check_phone)
    void showDialog() {//展示弹窗
        // With an empty selection the tap is ignored and the dialog never opens.
        if (checkPhoneBook.size() > 0) {
            selectDialog.show();
        }
    }

    @OnClick(R.id.check_ok)
    void ok() {
        // An empty selection shows a toast. A non-empty one outside selection mode does nothing at
        // all.
        if (checkPhoneBook.size() == 0) {
            showToast("请选择人员");
            return;
        }
        if (isShowCheck) {
            Intent intent = new Intent();
            intent.putExtra(phoneCallback, checkPhoneBook);
            setResult(200, intent);
            finish();
        }

    }


    /**
     * 初始化recycler
     */
    private void initRecycler() {
        //设置LayoutManager为LinearLayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(bindDecoration());
        // One row layout serves two kinds of rows: the synthetic header entries and real contacts.
        // Each bind shows one half of the layout and hides the other.
        bookAdapter = new CommonRecyclerAdapter<PhoneBookBean.DataBean>(this, classifies) {

            @Override
            protected int bindItemId() {
                return R.layout.list_item_phone_book;
            }

            @Override
            protected void bindItemValue(BaseViewHolder viewHolder, final PhoneBookBean.DataBean item, int position) {

                // A long press asks to dial only when Mobile is non-empty. Returning true consumes
                // the press, so the row's click handler does not also fire.
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!"".equals(item.Mobile)) {
                            showViewDialog("拨打" + item.RealName + "的电话：\n" + item.Mobile, "拨打", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clickCallPhone(item.Mobile);
                                }
                            });
                        }
                        return true;
                    }
                });

                LinearLayout item_ll_layout = viewHolder.getView(R.id.item_ll_layout);
                LinearLayout item_head_layout = viewHolder.getView(R.id.item_head_layout);

                // Header rows are recognised by a UserId that RegexValidateUtil.isNull treats as
                // empty combined with the "#" key, which is exactly how PhoneBook builds them. A
                // contact with a "#" key but a real UserId renders as a normal contact.
                if (RegexValidateUtil.isNull(item.UserId) && "#".equals(item.getPY())) {
                    item_ll_layout.setVisibility(View.GONE);
                    item_head_layout.setVisibility(View.VISIBLE);

                    TextView organization_list = viewHolder.getView(R.id.organization_list);
                    organization_list.setText(item.headTitle);
                    organization_list.setCompoundDrawablesRelativeWithIntrinsicBounds(item.headIcon, 0, 0, 0);
                    organization_list.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//跳转组织界面
                            // Both header targets are started with request code 1001 and carry the
                            // current selection and mode, so onActivityResult can merge or forward
                            // what they send back.
                            if (item.headType == 0) {
                                KitIntent.get(PhoneBookUI.this).put("organizationCallback"
                                        , new OrganizationCallbackBean(0, "集团总部", true, PhoneBookUI.this.number))
                                        .put("isShowCheck", isShowCheck).put(phoneCallback, checkPhoneBook)
                                        .activity(OrganizationListMUI.class, 1001);
                            } else if (item.headType == 1) {
                                KitIntent.get(PhoneBookUI.this).
                                        put("isShowCheck", isShowCheck)
                                        .put(phoneCallback, checkPhoneBook).
                                        activity(PhoneGroupUI.class, 1001);
                            }
                        }
                    });

                } else {
                    item_ll_layout.setVisibility(View.VISIBLE);
                    item_head_layout.setVisibility(View.GONE);

                    ImageView imageView = viewHolder.getView(R.id.item_icon);
                    TextView textView = viewHolder.getView(R.id.item_book_tv);
                    // With no Pic, the row shows a text badge instead of an image. The badge holds
                    // the first character of RealName on the background tinted with bgColor, but
                    // only when bgColor looks like "#" plus six characters, such as "#3A7BD5".
                    // Otherwise the badge text is left blank.
                    if (item.Pic.equals("")) {
                        imageView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        if (!item.RealName.equals("") && item.bgColor.startsWith("#") && item.bgColor.length() == 7) {
                            textView.setText(item.RealName.substring(0, 1));
                            // The cast requires the badge view's background in the layout to be a
                            // GradientDrawable.
                            GradientDrawable myGrad = (GradientDrawable) textView.getBackground();
                            myGrad.setColor(Color.parseColor(item.bgColor));
                        } else {
                            textView.setText("");
                        }
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                        // Pic is treated as a path appended to the user's imageUrl base and drawn
                        // with a rounded-corner transform of 4.
                        Glide.with(PhoneBookUI.this).load(OrganizationModel.getIcon(PhoneBookUI.this, UserInfoManager.getInstance().imageUrl() + item
                                .Pic)).transform(new GlideRoundTransform(PhoneBookUI.this, 4)).into(imageView);

                    }

                    viewHolder.setText(R.id.item_name, item.RealName);
                    viewHolder.setText(R.id.item_deptName, item.DeptName);
                    viewHolder.setText(R.id.item_dutyName, item.DutyName);
                    viewHolder.setText(R.id.item_mobile, item.Mobile);

                    CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.item_check);
                    checkBox.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
                    // The checked state is set on every bind because row views are recycled
                    // between items.
                    checkBox.setChecked(item.isCheck);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(checkBox, item);
                        }
                    });
                }
            }
        };

        recyclerView.setAdapter(bookAdapter);

    }

    /**
     * 设置条目分类头部
     */
    private RecyclerView.ItemDecoration bindDecoration() {
        // The decoration groups adjacent rows by getPY(). Both header rows share "#", so they sit
        // under one group header. Positions outside classifies return null.
        return StickyDecoration.Builder
                .init(new StickyDecoration.GroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        //获取组名，用于判断是否是同一组
                        if (classifies.size() > position && position > -1) {
                            return classifies.get(position).getPY();
                        }
                        return null;
                    }
                })
                //设置背景色
                .setGroupBackground(Color.parseColor("#f0f0f0"))
                //设置高度
                .setGroupHeight(DensityUtil.dip2px(this, 28))
                .setDivideColor(Color.parseColor("#f0f0f0"))
                .setDivideHeight(DensityUtil.dip2px(this, 1))
                //设置字体颜色
                .setGroupTextColor(Color.parseColor("#18b4ed"))
                //设置字体大小
                .setGroupTextSize(DensityUtil.sp2px(this, 16))
                .setTextSideMargin(DensityUtil.dip2px(this, 10))
                //点击事件
                .setOnClickListener(new BaseDecoration.OnGroupClickListener() {
                    @Override
                    public void onClick(int position, int id) {

                    }
                })
                .build();
    }

    /**
     * Reloads the directory for the signed-in user. The UserId and Key parameters come from
     * UserInfoManager, and the current QueryStr filters the results.
     */
    public void PhoneBook(boolean isShowLoading) {
        RequestParams params = new RequestParams();
        params.put("method", "PhoneBook");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("QueryStr", QueryStr);
        // Passing null instead of the activity is how a load runs without the loading indicator.
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<PhoneBookBean>(isShowLoading ? this : null) {
            @Override
            public void onSuccess(PhoneBookBean phoneBookBean) {
                KitLog.e(phoneBookBean.Message);
                // When data() is null, the previous rows and their checked states stay on screen
                // unchanged.
                if (phoneBookBean.data() != null) {
                    classifies.clear();
                    classifies.addAll(phoneBookBean.Data);
                    // Marks each fetched entry that equals one in the current selection, so ticks
                    // survive a reload or a search.
                    List<PhoneBookBean.DataBean> list = new ArrayList<>(checkPhoneBook);
                    Iterator it = classifies.iterator();
                    while (it.hasNext()) {
                        PhoneBookBean.DataBean bean = (PhoneBookBean.DataBean) it.next();
                        if (list.contains(bean)) {
                            bean.isCheck = true;
                        }
                    }
                    // Sorting happens before the headers are inserted, so the headers stay at
                    // indices 0 and 1 whatever order the comparator gives.
                    Collections.sort(classifies);
                    PhoneBookBean.DataBean dataBean = new PhoneBookBean.DataBean("#");
                    dataBean.UserId = "";
                    dataBean.headIcon = R.mipmap.phone_zzjg;
                    dataBean.headTitle = "组织架构";
                    dataBean.headType = 0;
                    classifies.add(0, dataBean);


                    dataBean = new PhoneBookBean.DataBean("#");
                    dataBean.UserId = "";
                    dataBean.headTitle = "我的群组";
                    dataBean.headIcon = R.mipmap.phone_my_group;
                    dataBean.headType = 1;
                    classifies.add(1, dataBean);

                    // Refreshes the count label and bar before the list is redrawn.
                    setCheckNum();
                    bookAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the organization and group screens (request code 1001) that come with
        // data are handled.
        if (data != null && requestCode == 1001) {
            if (resultCode == 200) {
                // Result code 200 means the child sent back its full list, which is merged into
                // this screen's selection by checkPhoneBook.
                ArrayList<PhoneBookBean.DataBean> phoneBeanList = data.getParcelableArrayListExtra(PhoneBookUI.phoneCallback);
                KitLog.e(phoneBeanList.size());
                checkPhoneBook(phoneBeanList);
            } else if (resultCode == 201) {
                Intent intent = new Intent();
                intent.putExtra(phoneCallback, data.getParcelableArrayListExtra(PhoneBookUI.phoneCallback));
                setResult(200, intent);
                finish();
            } else if (resultCode == 222) {
                Intent intent = new Intent();
                intent.putExtra(phoneCallback, (PhoneBookBean.DataBean) data.getParcelableExtra(PhoneBookUI.phoneCallback));
                setResult(200, intent);
                finish();
            }
        }
    }

    /**
     * 勾选的数据
     *
     * @param phoneBeanList
     */
    private void checkPhoneBook(ArrayList<PhoneBookBean.DataBean> phoneBeanList) {
        // 取消已选择的
        if (phoneBeanList != null && phoneBeanList.size() > 0) {
            // Replaces the selection with the returned entries whose isCheck is true, then
            // re-marks every row. For example, returned [A checked, B unchecked] leaves
            // checkPhoneBook as [A] and clears the tick on every other row. A null or empty
            // returned list leaves everything as it was.
            checkPhoneBook.clear();

            for (PhoneBookBean.DataBean dataBean : phoneBeanList) {
                if (dataBean.isCheck) {
                    checkPhoneBook.add(dataBean);
                }
            }
            KitLog.e(checkPhoneBook.size());
            for (PhoneBookBean.DataBean dataBean : classifies) {
                if (checkPhoneBook.contains(dataBean)) {
                    dataBean.isCheck = true;
                } else {
                    dataBean.isCheck = false;
                }
            }

            setCheckNum();
            bookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the keyboard first. In selection mode a tap toggles both the item flag and its
     * membership in checkPhoneBook; otherwise the tap is routed by number.
     */
    private void onItemClick(CheckBox checkBox, PhoneBookBean.DataBean item) {
        Tools.hideSoftInput(checkBox);
        if (isShowCheck) {
            if (item.isCheck) {
                item.isCheck = false;
                checkPhoneBook.remove(item);
            } else {
                item.isCheck = true;
                checkPhoneBook.add(item);
            }
            checkBox.setChecked(item.isCheck);
            setCheckNum();
        } else {
            Intent intent = new Intent();
            switch (number) {
                case 1:
                    intent.putExtra(phoneCallback, item);
                    setResult(200, intent);
                    finish();
                    break;
                case 4:
                    // 创建群组入口下点击条目不做处理
                    break;
                default:
                    // Opens the detail screen, passing UserId as "FilesId" along with imUserId.
                    startActivity(new Intent(this, AddressBookDetailActivity.class).putExtra("FilesId", item.UserId).putExtra("imUserId", item.imUserId));
                    break;
            }
        }
    }

    /**
     * @param bookType    界面入口标识
     * @param isBack
     * @param isShowCheck
     */
    public static void startPhoneBook(Context context, int bookType, boolean isBack, boolean isShowCheck, int requestCode) {
        // Same as the full overload, but with no preselected contacts.
        startPhoneBook(context, null, bookType, isBack, isShowCheck, requestCode);
    }

    /**
     * @param dataBeans
     * @param bookType    界面入口标识
     * @param isBack
     * @param isShowCheck
     * @param requestCode
     */
    public static void startPhoneBook(final Context context, ArrayList<PhoneBookBean.DataBean> dataBeans, final int bookType, final boolean isBack, final boolean isShowCheck, int requestCode) {
        // dataBeans may be null, in which case init starts with an empty selection. The
        // requestCode reaches the caller's onActivityResult together with the 200 result.
        KitIntent.get(context).put("flag", bookType).put("isBack", isBack).put("isShowCheck", isShowCheck).put(phoneCallback, dataBeans).activity(PhoneBookUI.class, requestCode);
    }

    /**
     * 创建群组时选人使用
     */
    public static void startPhoneBook(final Context context, boolean isCreateGroup) {
        // Group-creation entry: flag 4 makes taps inert, no selection is shown, and the screen is
        // not started for a result.
        KitIntent.get(context).put("flag", 4).put("isBack", true).put("isShowCheck", false).put("createGroup", isCreateGroup).activity(PhoneBookUI.class);
    }
}
