/*
 * Shows a paged, searchable list of documents loaded from the server and filtered by tab
 * (classId), document class and read state. initView builds a SimpleAdapter over the shared list
 * of row maps, and initData loads the first page. DocumentList requests one page and appends its
 * rows to that list. Scrolling to the bottom asks for the next page, while search edits, tab
 * clicks, pull-to-refresh, deletes, an UploadDataBean event and a return from the detail screen
 * each restart at page 1. requestSeq lets only the newest first-page request write to the list.
 */
package com.pelsano.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.abs.kit.KitEvent;
import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.ImageLoader;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.CommenBean;
import com.dorroro.bean.UploadDataBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.dialog.SelfHintDialog;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DocumentDetailUI;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Backing rows for the adapter; each map holds one JSON document's fields as strings. It is
     * cleared on every restart at page 1 and appended to by each page reply.
     */
    private List<Map<String, String>> list = null;
    private PullListView pullListView;
    private View footer;
    private SimpleAdapter adapter;
    EditText searchText;
    String QueryStr = "";
    /**
     * With page 1 and size 10, rows 1–10 are requested first, then page 2 gives rows 11–20, and so
     * on.
     */
    private int pageSize = 10;
    private int page = 1;
    /**
     * Total row count reported by the server in CountNum; paging stops once list.size() reaches
     * it.
     */
    private int sum;
    /**
     * Bumped for each page-1 request and copied into that request's callback; a reply whose copy
     * no longer matches is ignored. Later pages reuse the current value.
     */
    private int requestSeq;
    /**
     * Sent as the classId parameter. The tabs set 0, 1 or 2, and only 3 (possible only from the
     * arguments) shows the delete icon.
     */
    int classId = 0;
    String DocClassId = "0";
    String readState = "1";
    private Button btn_dct1, btn_dct2, btn_dct3;
    SharedPreferences sharedPreferences;
    ImageView tips_image;
    private SelfHintDialog hintDialog;

    /**
     * Runs before initData; the list must exist before the adapter is built on it, and the footer
     * is attached before setAdapter.
     */
    @Override
    protected void initView() {
        super.initView();
        // Registration is what lets uploadData receive UploadDataBean events.
        KitEvent.register(this);
        list = new ArrayList<>();
        sharedPreferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The arguments must be present; a missing "id" leaves DocClassId null, and uploadData
        // calls equals on it.
        DocClassId = getArguments().getString("id");
        readState = getArguments().getString("readState");
        classId = getArguments().getInt("classId", 0);
        btn_dct1 = (Button) baseView.findViewById(R.id.btn_dct1);
        btn_dct2 = (Button) baseView.findViewById(R.id.btn_dct2);
        btn_dct3 = (Button) baseView.findViewById(R.id.btn_dct3);
        tips_image=(ImageView)baseView.findViewById(R.id.tips_image);
        searchText = (EditText) baseView.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextChangedListener());
        pullListView = (PullListView) baseView.findViewById(R.id.listview);
        // Loading row shown under the list while more pages may exist; it is removed once all rows
        // are loaded or a request fails.
        footer = getLayoutInflater().inflate(R.layout.load, null);
        pullListView.addFooterView(footer);

        // Binds the seven map keys to the seven views in order; getView then overrides the state
        // colour, urgency icon, avatar and delete icon.
        adapter = new SimpleAdapter(getActivity(), list, R.layout.document_item,
                new String[]{"DocumentTitle", "DocPathState", "DocumentClassName", "EditDate", "CurrState", "EditUserName", "Delete"},
                new int[]{R.id.DocumentTitle, R.id.DocPathState, R.id.DocumentClassName, R.id.EditDate, R.id.CurrState, R.id.EditUserName, R.id.delete}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);

                // Each row must contain DocPathState, DocumentPathOrder, Degree and EditUserPic;
                // toString on a missing key throws, and DocumentPathOrder must parse as an int.
                TextView indexView = (TextView)convertView.findViewById(R.id.DocPathState);
                indexView.setText(list.get(position).get("DocPathState").toString());
                // Order 10 or more gets topcolor unless the state text is empty (then white);
                // order 1 gets orange; any other order gets white. For example, order 12 with text
                // shows topcolor, and order 5 shows white.
                int documentPathOrder=Integer.parseInt(list.get(position).get("DocumentPathOrder").toString());
                if(documentPathOrder>=10){
                    if(indexView.getText().toString().equals("")){
                        indexView.setBackgroundColor(getResources().getColor(R.color.white));
                    }else{
                        indexView.setBackgroundColor(getResources().getColor(R.color.topcolor));
                    }
                }else if(documentPathOrder==1){
                    indexView.setBackgroundColor(getResources().getColor(R.color.orange));
                }else{
                    indexView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                String Degree   = list.get(position).get("Degree").toString();
                ImageView tipView = (ImageView) convertView.findViewById(R.id.img);

                // Only these three Degree values are handled; any other value leaves the icon as
                // the recycled row view last had it.
                if (Degree.equals("一般"))
                {
                    tipView.setVisibility(View.GONE);
                }
                else if (Degree.equals("紧急"))
                {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setImageResource(R.drawable.document_urgent);
                }
                else if (Degree.equals("加急"))
                {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setImageResource(R.drawable.document_expedited);
                }

                // This hides the delete view first; the classId check below decides its final
                // visibility.
                convertView.findViewById(R.id.delete).setVisibility(View.GONE);
                ImageView dImage = (ImageView) convertView.findViewById(R.id.EditUserPic);
                // The avatar URL is the stored imageServerUrl prefix concatenated with the row's
                // EditUserPic path.
                String url = SharedPreferecesUtil.getString(getActivity().getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("EditUserPic").toString();
                ImageLoader.getInstance().displayImage(url, dImage);

                ImageView img = (ImageView) convertView.findViewById(R.id.delete);
                img.setImageResource(R.drawable.delete_selector);
                if (classId == 3) {
                    img.setVisibility(View.VISIBLE);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured when the row is bound, so the click deletes the
                            // document shown at that position at bind time.
                            String id = list.get(position).get("DocumentId");
                            delete(id);
                        }
                    });
                } else {
                    img.setVisibility(View.GONE);
                }
                return convertView;
            }
        };


        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(new ListOnScrollListener());
        pullListView.setOnItemClickListener(new ListOnItemClickListener());
        btn_dct1.setOnClickListener(this);
        btn_dct2.setOnClickListener(this);
        btn_dct3.setOnClickListener(this);
    }


    /**
     * Runs on the main thread. Only events for this fragment's DocClassId apply; the new read
     * state is kept and page 1 is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadData(UploadDataBean uploadDataBean) {
        if (DocClassId.equals(uploadDataBean.getClassId())) {
            KitLog.e(uploadDataBean.getReadState() + "---" + uploadDataBean.getClassId());
            readState = uploadDataBean.getReadState();
            DocumentList(1, 10);
        }
    }

    /**
     * Asks for confirmation first; only the "删除" button sends the docdel request, so "再想想" changes
     * nothing.
     */
    private void delete(final String id) {
        hintDialog = new SelfHintDialog(getContext());
        hintDialog.setTitle("温馨提示");
        hintDialog.setMessage("你确定要删除吗？");
        hintDialog.setNoOnclickListener("再想想", null);
        hintDialog.setYesOnclickListener("删除", new SelfHintDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                RequestParams para = new RequestParams();
                para.put("method", "docdel");
                para.put("userid", sharedPreferences.getString("UserId", ""));
                para.put("Key", sharedPreferences.getString("Key", ""));
                para.put("type", "2");
                para.put("id", id);
                // Deletion goes to UserInfoManager's request URL, while listing goes to the
                // networkAddr stored in preferences.
                HttpUtil.get(UserInfoManager.getInstance().requestUrl(), para, new HttpCallback<CommenBean>(getContext()) {
                    @Override
                    public void onSuccess(CommenBean bean) {
                        Toast.makeText(getActivity(), bean.Message, Toast.LENGTH_LONG).show();
                        // Reloads page 1 after a successful delete so the removed row disappears.
                        DocumentList(1, 10);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        hintDialog.show();
    }

    @Override
    protected void initData() {
        DocumentList(page, pageSize);
    }


    /**
     * 3001 is the request code used when a row opens the detail screen; a result code of 200 from
     * it triggers a full reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == 200) {
            MyLogger.showloge(classId+"onActivityResult 刷新数据");
            page = 1;
            list.clear();
            initData();
        }
    }

    /**
     * The list is cleared here for page 1 and cleared again on success, so rows appended by
     * another reply in between are dropped too.
     */
    public void DocumentList(int pages, int pageSize) {
        if (pages == 1) {
            list.clear();
        }
        final boolean firstPage = pages == 1;
        // For example, a search sends page 1 with seq 5, and a second keystroke sends seq 6. When
        // the reply for 5 arrives, 5 != 6, so it is ignored.
        final int seq = firstPage ? ++requestSeq : requestSeq;
        RequestParams para = new RequestParams();
        para.put("method", "DocumentList");
        para.put("Page", pages + "");
        para.put("PageSize", pageSize + "");
        // Credentials come from the "userinfo" preferences; a missing value is sent as an empty
        // string.
        para.put("userid", sharedPreferences.getString("UserId", ""));
        para.put("Key", sharedPreferences.getString("Key", ""));
        para.put("QueryStr", QueryStr);
        para.put("classId", classId + "");
        para.put("typeVer", "1");
        para.put("DocClassId", DocClassId);
        para.put("ReadState", readState);
        HttpUtil.get(SharedPreferecesUtil.getString(getActivity(), "userinfo", "networkAddr"), para, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String uri) {
                MyLogger.showloge("===" + uri);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Discards replies from a superseded page-1 request, or from a later page that was
                // requested before the latest restart.
                if (seq != requestSeq) {
                    return;
                }
                if (firstPage) {
                    list.clear();
                }
                MyLogger.showloge(json.toString());
                JSONArray arr;
                try {
                    KitLog.e(json.toString());
                    String status = json.getString("Status");
                    // Status "0" shows the server message, opens the login screen and exits the
                    // app.
                    if ("0".equals(status)) {
                        Toast.makeText(getActivity(), json.getString("Message"), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity().getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    }
                    // On a JSONException the stack trace is printed and parsing stops; rows
                    // already added stay, and the adapter is still notified.
                    sum = Integer.parseInt(json.getString("CountNum"));
                    arr = json.getJSONArray("Data");
                    for (int i = 0; i < arr.length(); i++) {
                        list.add(JsonUtil.jsonObj2Map(arr.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(String uri) {
                // A total of 10 or fewer fits on the first page, so no loading row is needed.
                if (sum <= 10) {
                    pullListView.removeFooterView(footer);
                }
                // An empty result shows tips_image in place of the list.
                if(list.size()==0){
                    tips_image.setVisibility(View.VISIBLE);
                    pullListView.setVisibility(View.GONE);
                }else{
                    tips_image.setVisibility(View.GONE);
                    pullListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the footer is dropped and the error message is shown.
                pullListView.removeFooterView(footer);
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every text edit restarts the search at page 1 with the field's current text; requestSeq
     * keeps only the latest keystroke's reply.
     */
    class TextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The footer is removed before it is added so that only one copy is ever attached.
            if (list.size() <= 10) {
                pullListView.removeFooterView(footer);
                pullListView.addFooterView(footer);
            }
            list.clear();
            page = 1;
            QueryStr = searchText.getText().toString();
            DocumentList(page, pageSize);
        }
    }

    private class ListOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem is the first visible position. Pull-to-refresh is enabled only while the list
            // is at its top.
            if (firstVisibleItem == 0) {
                pullListView.setonRefreshListener(new TopOnRefreshListener(),
                        true);
            } else {
                pullListView.setonRefreshListener(new TopOnRefreshListener(),
                        false);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The last visible position counts the footer, so the next page loads only when the
            // footer is visible and fewer than sum rows exist. For example, with sum 25, pages 2
            // and 3 load, and at 25 rows the footer is removed.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (pullListView.getLastVisiblePosition() == pullListView
                        .getCount() - 1 && list.size() < sum) {
                    DocumentList(++page, pageSize);
                }
                if (list.size() == sum) {
                    pullListView.removeFooterView(footer);
                    return;
                }
            }
        }

    }

    private class ListOnItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                Intent intent = new Intent(getActivity(), DocumentDetailUI.class);
                // Data index is position - 1 because position 0 is not a data row. Any exception, for
                // example an index out of range, is swallowed.
                intent.putExtra("id", list.get(position - 1).get("DocumentId"));
                // The request code 3001 here is matched in onActivityResult.
                intent.putExtra("classId", classId + "");
                startActivityForResult(intent, 3001);
            } catch (Exception e) {
            }
        }
    }

    private class TopOnRefreshListener implements
            PullListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Waits one second on a background thread, then closes the refresh indicator and
            // reloads page 1 on the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    adapter.notifyDataSetChanged();
                    pullListView.onRefreshComplete();
                    page = 1;
                    list.clear();
                    DocumentList(page, pageSize);
                }
            }.execute();
        }
    }

    /**
     * Each tab highlights its own button and sets classId to 0, 1 or 2, then clears the rows,
     * re-attaches the footer and reloads page 1.
     */
    @Override
    public void onClick(View v) {
        int btnc = getResources().getColor(R.color.topcolor);
        int txtc = getResources().getColor(R.color.maop_text_color);
        switch (v.getId()) {
            case R.id.btn_dct1:
                btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
                btn_dct2.setBackgroundResource(R.drawable.tab_bg);
                btn_dct3.setBackgroundResource(R.drawable.tab_bg);
                btn_dct1.setTextColor(btnc);
                btn_dct2.setTextColor(txtc);
                btn_dct3.setTextColor(txtc);
                classId = 0;
                page = 1;
                list.clear();
                pullListView.removeFooterView(footer);
                // The list was just cleared, so this is always true and the footer is always
                // re-attached.
                if (list.size() <= 10) {
                    pullListView.addFooterView(footer);
                }
                DocumentList(page, pageSize);
                break;
            case R.id.btn_dct2:
                btn_dct1.setBackgroundResource(R.drawable.tab_bg);
                btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
                btn_dct3.setBackgroundResource(R.drawable.tab_bg);
                btn_dct1.setTextColor(txtc);
                btn_dct2.setTextColor(btnc);
                btn_dct3.setTextColor(txtc);
                classId = 1;

                page = 1;
                list.clear();
                pullListView.removeFooterView(footer);
                if (list.size() <= 10) {
                    pullListView.addFooterView(footer);
                }
                DocumentList(page, pageSize);
                break;
            case R.id.btn_dct3:
                btn_dct1.setBackgroundResource(R.drawable.tab_bg);
                btn_dct2.setBackgroundResource(R.drawable.tab_bg);
                btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
                btn_dct1.setTextColor(txtc);
                btn_dct2.setTextColor(txtc);
                btn_dct3.setTextColor(btnc);
                classId = 2;
                page = 1;
                list.clear();
                pullListView.removeFooterView(footer);
                if (list.size() <= 10) {
                    pullListView.addFooterView(footer);
                }
                DocumentList(page, pageSize);
                break;
        }
    }

    /**
     * Layout inflated for this fragment; it must contain every view id looked up in initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document;
    }
}
