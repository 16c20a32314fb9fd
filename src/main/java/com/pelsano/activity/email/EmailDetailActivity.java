/*
 * Shows one mail fetched by the id passed in the "FilesId" extra. NewsShow calls the MailShow
 * method, fills the subject and date views, and loads the body into the WebView from the stored
 * networkUrl plus the returned Content path. The progress dialog opened when the request starts is
 * closed by the WebView's onPageFinished on the normal path, and directly on error. The menu
 * button opens EmailMorePopWindow, whose chosen index becomes the emailType for SendEmailUI.
 * Downloads started inside the page are handed to DownloadFileActivity.
 */
package com.pelsano.activity.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DownloadFileActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.FileUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.EmailMorePopWindow;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailDetailActivity extends TopActivity implements View.OnClickListener {

    private TextView Title, EditDate;
    WebView webView;
    String FilesId, ToUserId;
    ImageView home_btn;
    private EmailMorePopWindow popWindow;
    SharedPreferences sharedPreferences;
    /**
     * Holds the most recently created instance so EmailReplyActivity can close this screen after a
     * reply. It is cleared when this screen is destroyed.
     */
    public static EmailDetailActivity emailDetailActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_detail);
        // Publishing this instance lets EmailReplyActivity finish it once a reply succeeds; see
        // the matching guard in onDestroy.
        emailDetailActivity = this;
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Clear only when the field still points at this screen. After a reply, a new detail
        // screen is started before this one is destroyed. If the new screen's onCreate has already
        // run, clearing unconditionally would drop the reference to the newer screen.
        if (emailDetailActivity == this) {
            emailDetailActivity = null;
        }
        super.onDestroy();
    }

    public void initData() {
        // UserId and Key for NewsShow come from the private "userinfo" preferences; a missing
        // entry is sent as an empty string.
        sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(getString(R.string.email_detail));
        Title = (TextView) findViewById(R.id.Title);
        EditDate = (TextView) findViewById(R.id.EditDate);
        FilesId = getIntent().getStringExtra("FilesId");
        webView = (WebView) findViewById(R.id.webView);
        home_btn = (ImageView) findViewById(R.id.home_btn);
        home_btn.setOnClickListener(this);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode starts the page zoomed out to the screen
        // width, while pinch zoom stays enabled.
        set.setUseWideViewPort(true);
        set.setDisplayZoomControls(false);// 不显示webview缩放按钮
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        set.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            // Closes the dialog that NewsShow opened in onStart, so the spinner stays up until the
            // mail body has finished rendering, not merely until the JSON arrives.
            public void onPageFinished(WebView view, String url) {
                removeProgressDialog();
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(
                    String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                // The WebView does not fetch file links itself; the link's URL is passed as the
                // "url" extra to DownloadFileActivity.
                KitLog.e(url);
                startActivity(new Intent(EmailDetailActivity.this, DownloadFileActivity.class).putExtra("url", url));
            }
        });
        NewsShow(FilesId);
    }

    /**
     * Reports whether a file named after the last path segment of folderPath already exists in the
     * directory returned by FileUtil.setMkdir.
     */
    public boolean checkFile(String folderPath) {
        File file = null;
        try {
            file = new File(getPath(folderPath));
        } catch (IOException e) {
        }
        return file.exists();
    }

    private String getPath(String folderPath) throws IOException {
        // Keeps only the text after the last slash, e.g. "docs/2/report.pdf" gives "report.pdf";
        // with no slash, lastIndexOf returns -1 and the whole string is kept.
        String fileName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
        String path = FileUtil.setMkdir(this) + File.separator + fileName;
        return path;
    }

    /**
     * Fetches the mail from the server address stored under networkAddr; the handler callbacks
     * update this screen's views.
     */
    public void NewsShow(final String NewsId) {
        RequestParams params = new RequestParams();
        params.put("method", "MailShow");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", NewsId);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String url) {
                showProgressDialog();
                MyLogger.showloge("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                KitLog.e(response.toString());
                try {
                    String Status = response.getString("Status");
                    // A Status of "0" shows the server's message, opens LoginActivity and calls
                    // SysApplication.exit, so none of the mail fields below are filled.
                    if ("0".equals(Status)) {
                        removeProgressDialog();
                        showToast(response.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                        return;
                    }
                    Title.setText(response.getString("Title"));
                    EditDate.setText(response.getString("EditDate"));
                    ToUserId = response.getString("ToUserId");
                    // The body is not inline HTML: Content is a path that is appended to the
                    // networkUrl base and then loaded as a page.
                    String url = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                            "networkUrl") + response.getString("Content");
                    webView.loadUrl(url);
                } catch (JSONException e) {
                    removeProgressDialog();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();
            }

            @Override
            public void onFinish(String url) {

            }

        });

    }

    @Override
    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn:
                showPop(v);
                break;

            default:
                break;
        }
    }

    private void showPop(View view) {
        if (popWindow == null) {
            popWindow = new EmailMorePopWindow(this);
        }
        popWindow.showPopupWindow(view);
        // The item listener is reattached each time the menu opens. The chosen index is passed
        // unchanged as emailType, which SendEmailUI's switch reads as 1 forward, 2 reply, 3 reply
        // all.
        popWindow.setPopClick(new EmailMorePopWindow.OnPopItemClick() {
            @Override
            public void itmClick(PopupWindow popupWindow, int index) {
                popupWindow.dismiss();
                // Re-reads the launching intent's "FilesId", the same value initData stored in the
                // FilesId field.
                String emalId = getIntent().getStringExtra("FilesId");
                Intent intent = new Intent(EmailDetailActivity.this, SendEmailUI.class);
                intent.putExtra("emailType", index);
                intent.putExtra("emailId", "" + emalId);
                KitLog.e("=================" + emalId);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses step through the WebView's own history first and close the screen only when
        // there is none; returning true keeps the key-down from reaching the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
