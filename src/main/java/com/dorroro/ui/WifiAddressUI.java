/*
 * Fetches the user's address entries from the server, lists them with name and address, filters
 * them by the typed search text, and hands the tapped entry back to the calling screen. onCreate
 * binds the views, attaches a WifiAdapter to the wifiDates list and starts the request. A
 * successful non-empty response replaces wifiDates, attaches the search listener and shows the
 * list through setEmpty, which every display path uses. Search results go through setEmpty as
 * well, and a tapped row ends the screen with result code 200 and the entry under "extra:item".
 */
package com.dorroro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.SignAddressBean;
import com.dorroro.bean.WifiListBean;
import com.dorroro.callback.HttpCallback;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiAddressUI extends MpBaseUI {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.head_title)
    TextView headTitle;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.wifi_list_rv)
    RecyclerView wifiListRv;
    @BindView(R.id.searchText)
    EditText searchText;
    @BindView(R.id.tips_image)
    ImageView tipsImage;

    private WifiAdapter wifiAdapter;
    /**
     * Holds the full unfiltered response; the adapter only ever receives copies of a list, so
     * filtering never shrinks this one.
     */
    private List<SignAddressBean.DataBean> wifiDates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_list_wifi_address);
        // Must run before any annotated view is used, since those fields are unset until binding.
        ButterKnife.bind(this);

        headTitle.setText("网点列表");
        wifiListRv.setLayoutManager(new LinearLayoutManager(this));
        wifiAdapter = new WifiAdapter(wifiDates);
        wifiListRv.setAdapter(wifiAdapter);

        // The request is asynchronous, so the list starts empty and fills in from the callback.
        wifiList();
        searchText.setHint("请输入网点名称");
    }

    /**
     * Created with the activity on the main thread, so posted Runnables run there and may update
     * views.
     */
    private Handler mHander = new Handler();

    /**
     * Called only after data has arrived, so typing before the first successful response triggers
     * no filtering.
     */
    private void initSearch() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Filter the list after a short delay
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Text judged blank by isNull shows the full list again; otherwise the
                        // search result is shown, and an empty result brings up the tips image.
                        if (!RegexValidateUtil.isNull(editable.toString())) {
                            List<SignAddressBean.DataBean> list = WifiListBean.search(wifiDates, editable.toString());
                            setEmpty(list);
                        } else {
                            setEmpty(wifiDates);
                        }
                    }
                }, 800);
            }
        });
    }

    /**
     * Sends a GET request carrying the method name, user id, key and typeVer to the URL from
     * UserInfoManager.
     */
    public void wifiList() {
        RequestParams params = new RequestParams();
        params.put("method", "signalladdress");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("typeVer", "1");

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params,
               new HttpCallback<WifiListBean>() {
                    @Override
                    public void onSuccess(WifiListBean wifiListBean) {
                        // A null or empty Data leaves the earlier list and view visibility
                        // unchanged.
                        if (wifiListBean.Data != null && wifiListBean.Data.size() > 0) {
                            wifiDates.clear();
                            wifiDates.addAll(wifiListBean.Data);
                            wifiListBean.setKeyWord();
                            initSearch();
                            setEmpty(wifiDates);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String error) {
                        super.onFailure(errorNo, error);
                        // The error text from the callback is shown to the user as a toast.
                        showToast(error);
                    }

                    @Override
                    public void onFinish(String tag) {
                        super.onFinish(tag);
                    }
                }
        );
    }

    /**
     * For example, a search returning 0 items hides the RecyclerView and shows tipsImage, leaving
     * the adapter's earlier rows in place but hidden.
     */
    private void setEmpty(List<SignAddressBean.DataBean> datas) {
        if (datas == null || datas.size() == 0) {
            tipsImage.setVisibility(View.VISIBLE);
            wifiListRv.setVisibility(View.GONE);
        } else {
            tipsImage.setVisibility(View.GONE);
            wifiListRv.setVisibility(View.VISIBLE);
            wifiAdapter.setWifiDates(datas);
            wifiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doBack(View v) {
        finish();
    }

    @Override
    protected boolean isBindBar() {
        return true;
    }

    /**
     * Inner class, so it can reach the activity's inflater, setResult and finish.
     */
    class WifiAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private List<SignAddressBean.DataBean> wifiDates;
        private LayoutInflater layoutInflater;

        public WifiAdapter(List<SignAddressBean.DataBean> wifiDates) {
            this.wifiDates = wifiDates;
            layoutInflater = getLayoutInflater();
        }

        /**
         * The copy keeps the adapter's rows apart from the activity's list, so a later clear and
         * addAll of wifiDates does not change the rows already on screen.
         */
        public void setWifiDates(List<SignAddressBean.DataBean> dates) {
            wifiDates = new ArrayList<>(dates);
            notifyDataSetChanged();
        }


        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_list_wifi_address, parent, false);
            return new BaseViewHolder(view, getParent());
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Final so that the click listener captures the item for this row.
            final SignAddressBean.DataBean dataBean = wifiDates.get(position);
            holder.setText(R.id.item_wifi_name, dataBean.Remark);
            holder.setText(R.id.item_wifi_address, dataBean.Address);
            holder.setOnClickListener(R.id.item_layout
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            // Intent.putExtra only accepts a DataBean here if the type is
                            // Serializable or Parcelable, and the caller reads it back under the
                            // same key.
                            intent.putExtra("extra:item", dataBean);
                            setResult(200, intent);
                            finish();
                        }
                    });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list and reports 0 rows.
            return wifiDates == null ? 0 : wifiDates.size();
        }
    }
}
