/*
 * Shows a drill-down list of departments and their members loaded from a server. The user can pick
 * one person, open a person's details, or tick several people and return them to the caller.
 * Intent extras supply the already-checked people, whether checkboxes show and the starting
 * department. Each department visit goes through getList, which reuses a cached response for that
 * id or requests one; initData then rebuilds the shared classifies list that both the adapter and
 * the item decoration read. parentIds records visited ids so back steps to the previous
 * department, and results return under the "phoneCallback" key with codes 200, 201 or 222.
 */
package com.dorroro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitLog;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.adapter.OrganizationNAdapter;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.OrganizationCallbackBean;
import com.dorroro.bean.OrganizationProduct;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.dialog.PhoneBookSelectDialog;
import com.dorroro.divider.SuspensionNDecoration;
import com.dorroro.toolbar.OnTitleBarListener;
import com.dorroro.toolbar.TitleBar;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.AddressBookDetailActivity;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also receives the adapter's callbacks for department taps, person taps and checkbox changes.
 */
public class OrganizationListMUI extends MpBaseUI implements OrganizationNAdapter.OnItemOnclick {
    @BindView(R.id.organization_rv)
    RecyclerView organizationRv;
    @BindView(R.id.base_toolbar)
    TitleBar titleBar;
    @BindView(R.id.hlistview_ll)
    LinearLayout hlistviewLl;
    @BindView(R.id.check_phone)
    TextView checkPhone;

    /**
     * The same list instance is handed to the adapter and the decoration, so it is changed in
     * place with clear and add, never replaced, which keeps both in step.
     */
    protected List<OrganizationProduct.Classify> classifies = new ArrayList<>();
    private OrganizationNAdapter organizationAdapter;
    /**
     * Visited department ids in order; the last entry is the current department and the one before
     * it is where back leads.
     */
    private List<String> parentIds = new ArrayList<>();
    /**
     * Server responses by department id, so a revisit is served without a request; entries are
     * only ever added.
     */
    private HashMap<String, PhoneBookBean> organizationBeanHashMap = new HashMap<>();
    /**
     * Filled on each department tap and read when stepping back; an id with no entry, such as the
     * starting one, falls back to the default title.
     */
    private HashMap<String, String> deptNames = new HashMap<>();

    private PhoneBookBean organizationModel;
    private boolean isShowCheck = false;
    /**
     * Starts as the caller's selection from the intent and is later rebuilt from the adapter's
     * ticked entries.
     */
    private ArrayList<PhoneBookBean.DataBean> checkPhoneBook;
    PhoneBookSelectDialog selectDialog;
    private OrganizationCallbackBean callbackBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_organization);
        ButterKnife.bind(this);
        
        // initRecycler reads isShowCheck and checkPhoneBook from the intent, so it must run before
        // setCheckNum, which uses both.
        initRecycler();
        setCheckNum();
    }

    /**
     * 初始化
     */
    private void initRecycler() {
        checkPhoneBook = getIntent().getParcelableArrayListExtra("phoneCallback");
        isShowCheck = getIntent().getBooleanExtra("isShowCheck", false);
        organizationRv.setLayoutManager(new LinearLayoutManager(this));
        organizationAdapter = new OrganizationNAdapter(this, classifies, checkPhoneBook);
        organizationAdapter.setCheck(isShowCheck);
        organizationRv.setAdapter(organizationAdapter);
        // The decoration reads the same classifies list, so its section headers follow whatever
        // initData puts there.
        organizationRv.addItemDecoration(new SuspensionNDecoration(this, classifies));
        organizationAdapter.setOnItemOnclick(this);
        callbackBean = getIntent().getParcelableExtra("organizationCallback");
        // Without the organizationCallback extra no department is requested and the list stays
        // empty.
        if (callbackBean != null) {
            getList("" + callbackBean.deptId);
        }
        titleBar.setTitle("集团总部");
        titleBar.setRightTitle("关闭");
         // The left button goes up one department, or finishes at the top; the right button
         // finishes at once with code 200 and the adapter's current checked list.
         titleBar.setOnTitleBarListener(new OnTitleBarListener() {
             @Override
             public void onLeftClick(View view) {
                 KitLog.e("================" +parentIds.size());
                result();
             }

             @Override
             public void onTitleClick(View view) {
             }

             @Override
             public void onRightClick(View view) {
                 Intent intent = new Intent();
                 intent.putParcelableArrayListExtra("phoneCallback", organizationAdapter.getCheckOrganization());
                 setResult(200, intent);
                 finish();
             }
         });
    }

    /**
     * 设置已选人数
     */
    private void setCheckNum() {
        // The selection bar shows only in multi-select mode; otherwise the method returns before
        // touching the dialog or the count.
        hlistviewLl.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
        if (!isShowCheck)return;
        // Created only once and reused by later showDialog calls.
        if (selectDialog == null) {
            selectDialog = new PhoneBookSelectDialog(this, R.style.transparentFrameWindowStyle, null, checkPhoneBook, "已选择人员");
        }
        checkPhone.setText("已选择: " + checkPhoneBook.size() + " 人");
    }

    @OnClick(R.id.check_ok)
    void ok() {
        // Counts list entries, not isCheck flags; a null or empty list shows a toast and keeps the
        // screen open, otherwise it finishes with 201.
        if (organizationAdapter.getCheckOrganization() != null && organizationAdapter.getCheckOrganization().size() != 0) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("phoneCallback", organizationAdapter.getCheckOrganization());
            setResult(201, intent);
            finish();
        } else {
            showToast("请选择人员");
        }
    }

    /**
     * 显示已选人员
     */
    @OnClick(R.id.check_phone)
    void showDialog() {
        // Rebuilds checkPhoneBook from the adapter's entries whose isCheck is set, dropping
        // unticked people; the dialog opens only if at least one remains.
        ArrayList<PhoneBookBean.DataBean> data = organizationAdapter.getCheckOrganization();
        if (null != data) {
            checkPhoneBook.clear();
            for (PhoneBookBean.DataBean b : data) {
                if (b.isCheck) {
                    checkPhoneBook.add(b);
                }
            }
        }
        if (checkPhoneBook.size() > 0) {
            selectDialog.show();
        }
    }

    /**
     * 请求网络数据
     */
    private void getList(final String id) {
        KitLog.e(id);
        // The id is recorded before loading, so back navigation already treats it as current while
        // the request is still running; a cached id is shown immediately.
        addToBackStack(id);
        PhoneBookBean tempPhoneBookBean = organizationBeanHashMap.get(id);//暂时缓存，优化体验
        if (tempPhoneBookBean != null) {
            organizationModel = tempPhoneBookBean;
            initData();
        } else {
            RequestParams params = new RequestParams();
            params.put("method", "PhoneDeptBook");
            params.put("typeVer", "2");
            params.put("userid", UserInfoManager.getInstance().userId());
            params.put("Key", UserInfoManager.getInstance().signKey());
            params.put("id", "" + id);
            HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<PhoneBookBean>(this) {
                @Override
                public void onSuccess(PhoneBookBean response) {
                    organizationModel = response;
                    // A null response is cached too, but get then returns null, so the next visit
                    // to that id requests it again.
                    organizationBeanHashMap.put(id, response);
                    if (organizationModel != null) {
                        initData();
                    }
                }
            });
        }
    }

    /**
     * 初始化界面
     */
    private void initData() {
        // Holds at most two sections, sub-departments before members; a section with null or empty
        // data is left out.
        classifies.clear();
        if (organizationModel.deptdata != null && organizationModel.deptdata.size() > 0) {
            classifies.add(new OrganizationProduct.Classify("下级部门", OrganizationNAdapter.ITEM_TYPE.ITEM_TYPE_1, organizationModel.deptdata));
        }
        if (organizationModel.userdata != null && organizationModel.userdata.size() > 0) {
            // Members are marked before their section is added, so the rebuilt list already shows
            // their ticks.
            check();
            classifies.add(new OrganizationProduct.Classify("部门成员", callbackBean.isSendIm, OrganizationNAdapter.ITEM_TYPE.ITEM_TYPE_2, organizationModel.userdata));
        }
        organizationAdapter.notifyDataSetChanged();
    }

    /**
     * 数据回来判断是否选中
     */
    private void check() {
        // Same rebuild as showDialog, so checkPhoneBook reflects ticks made in departments visited
        // earlier.
        ArrayList<PhoneBookBean.DataBean> data = organizationAdapter.getCheckOrganization();
        if (null != data) {
            checkPhoneBook.clear();
            for (PhoneBookBean.DataBean b : data) {
                if (b.isCheck) {
                    checkPhoneBook.add(b);
                }
            }
        }
        // Matches by equals through contains, and only members with a non-empty UserId; matching
        // members are set to checked and none are unchecked here.
        if (checkPhoneBook != null && checkPhoneBook.size() > 0) {
            for (PhoneBookBean.DataBean b : organizationModel.userdata) {
                if (!RegexValidateUtil.isNull(b.UserId)) {
                    if (checkPhoneBook.contains(b))
                        b.isCheck = true;
                }
            }
        }
    }

    /**
     * 条目点击--部门
     */
    @Override
    public void itemOnlick(PhoneBookBean.DataBean dataBean) {
        // The name is stored by id so result can restore this title when the user comes back up to
        // this department.
        titleBar.setTitle(dataBean.DeptName);
        deptNames.put("" + dataBean.DeptId, dataBean.DeptName);
        getList("" + dataBean.DeptId);
    }

    /**
     * 条目点击--人员
     */
    @Override
    public void itemUserOnClick(PhoneBookBean.DataBean dataBean, boolean isShowIM) {
        // Single pick: with checkboxes hidden and callbackBean.number equal to 1, the tapped
        // person returns with code 222; otherwise the detail screen opens with UserId and
        // imUserId.
        if (!isShowCheck && callbackBean.number == 1) {
            Intent intent = new Intent();
            intent.putExtra("phoneCallback", dataBean);
            setResult(222, intent);
            finish();
        } else {
            startActivity(new Intent(this, AddressBookDetailActivity.class).putExtra("FilesId", dataBean.UserId)
                    .putExtra("imUserId", dataBean.imUserId));
        }
    }

    @Override
    public void itemCheckClick(ArrayList<PhoneBookBean.DataBean> checked) {
        // Only ticked entries count; three entries with two ticked show 2.
        int c = 0;
        for (PhoneBookBean.DataBean bean : checked) {
            if (bean.isCheck) {
                c += 1;
            }
        }
        checkPhone.setText("已选择: " + c + " 人");
    }

    /**
     * 加入历史
     */
    private void addToBackStack(String id) {
        // Moves a revisited id to the end, so no id appears twice; visiting B in [A, B, C] gives
        // [A, C, B].
        if (parentIds.contains(id)) {
            parentIds.remove(id);
            parentIds.add(id);
        } else {
            parentIds.add(id);
        }
    }

    /**
     * 结果
     */
    private void result() {
        // With zero or one entry the user is at the top, so it finishes with code 200.
        if (parentIds.size() <= 1) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("phoneCallback", organizationAdapter.getCheckOrganization());
            setResult(200, intent);
            finish();
        } else {
            int size = parentIds.size();
            String id = parentIds.get(size - 2);
            titleBar.setTitle(deptNames.containsKey(id) ? deptNames.get(id) : "集团总部");
            // With [A, B, C] the target is B and C is removed, leaving [A, B]; getList(B) then
            // moves B to the end, so it stays [A, B] with B current.
            parentIds.remove(size - 1);
            getList(id);
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key behaves like the left title button.
        result();
    }

    @Override
    protected boolean isBindBar() {
        return true;
    }

}
