/*
 * Shows one mail, identified by the FilesId intent extra. initData sets up the WebView and then
 * calls NewsShow, which sends a MailShow GET with the stored UserId and Key. On success the title,
 * date and ToUserId are filled in, and the page at networkUrl plus the returned Content path is
 * loaded. The progress dialog opened at request start stays up until that page finishes, or until
 * a failure, a JSON error or status "0" closes it. Downloads started in the page go to
 * DownloadFileActivity, and home_btn opens EmailReplyActivity, which finishes this screen through
 * the static reference after a reply.
 */
package com.pelsano.email;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.DownloadFileActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailDetailActivity extends TopActivity implements View.OnClickListener {
    private TextView Title;
    private TextView EditDate;
    WebView webView;
    /**
     * Mail id from the intent. It is sent as id to MailShow and passed on as id to the reply
     * screen.
     */
    String FilesId;
    SharedPreferences sharedPreferences;
    Button home_btn;
    /**
     * Filled from the MailShow reply. It is null until that reply arrives and is handed unchanged
     * to the reply screen.
     */
    String ToUserId;
    /**
     * Holds the most recently created detail screen so EmailReplyActivity can finish it after a
     * reply is sent. It is set in onCreate and cleared in onDestroy.
     */
    public static EmailDetailActivity EmailDetailActivity_2 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_detail);
        EmailDetailActivity_2 = this;
        SysApplication.getInstance().addActivity(this);
        initData();

    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only while it still points at this screen, so destroying an
        // older detail screen does not drop a newer one.
        if (EmailDetailActivity_2 == this) {
            EmailDetailActivity_2 = null;
        }
        super.onDestroy();
    }


    public void initData() {

        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(getString(R.string.email_detail));
        Title = (TextView) findViewById(R.id.Title);
        EditDate = (TextView) findViewById(R.id.EditDate);
        FilesId = getIntent().getStringExtra("FilesId");
        webView = (WebView) findViewById(R.id.webView);
        home_btn = (Button) findViewById(R.id.home_btn);
        home_btn.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {



                // The dialog from NewsShow is closed here rather than in onFinish, so it stays up
                // while the mail page loads.
                removeProgressDialog();
            }


        });

        webView.setDownloadListener(new DownloadListener() {

            @Override

            public void onDownloadStart(String url, String userAgent, String contentDisposition,

                                        String mimetype, long contentLength) {






                // Download links in the page go to DownloadFileActivity as the url extra instead
                // of loading in the WebView.
                EmailDetailActivity.this.startActivity(new Intent(EmailDetailActivity.this, DownloadFileActivity.class).putExtra("url", url));
            }

        });

        NewsShow(FilesId);

    }

    /**
     * NewsId is the mail id. The request sends it as id together with the stored UserId and Key,
     * which default to empty strings.
     */
    public void NewsShow(String NewsId) {


        RequestParams params = new RequestParams();
        params.put("method", "MailShow");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", NewsId);


        // networkAddr is the request base; the method and credentials travel as parameters.
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String url) {
                showProgressDialog();
                MyLogger.showloge("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {


                    // Status "0" shows the server message, opens LoginActivity and calls exit().
                    // Processing of this response then stops.
                    if ("0".equals(response.getString("Status"))) {
                        removeProgressDialog();
                        showToast(response.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                        return;
                    }
                    Title.setText(response.getString("Title"));
                    EditDate.setText(response.getString("EditDate"));
                    ToUserId = response.getString("ToUserId");
                    // Content is a path appended to the stored networkUrl, and the WebView loads
                    // the result.
                    String Path = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + response.getString("Content");
                    webView.loadUrl(Path);

                } catch (JSONException e) {
                    // A missing field stops filling the screen partway, and only the dialog is
                    // closed.
                    removeProgressDialog();
                }


            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();
            }

            // Left empty so the dialog outlives the request and is closed by onPageFinished.
            @Override
            public void onFinish(String url) {

            }


        });

    }


    public void doBack(View v) {
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn:
                // Passes this mail's id and ToUserId. ToUserId is still null if the button is
                // pressed before MailShow answers.
                startActivity(new Intent(this, EmailReplyActivity.class).putExtra("id", FilesId).putExtra("ToUserId", ToUserId));

                break;

        }
    }


}
