/*
 * Hosts three netdisk screens (shared, personal and download) as tabs of a TabHost, driven by a
 * custom bottom bar of three clickable layouts. onCreate builds the tab intents, registers the
 * tabs, then wires the click listener. Each click switches the tab by tag and swaps icons and text
 * colours so that only the chosen entry is highlighted. The host, its root layout and the current
 * instance are exposed as public static fields.
 */
package com.pelsano.activity.gxyp;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelsano.activity.R;
import com.pelsano.activity.utils.StatusBarUtil;

public class MainNetdiskActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Assigned in setupIntent; buildTabSpec reads it, so it must be set before any tab spec is
	 * built.
	 */
	public static TabHost mTabHost;
	private ImageView tab_img1, tab_img2, tab_img3;
	private TextView tab_text1, tab_text2, tab_text3;
	private RelativeLayout tab_layout1, tab_layout2, tab_layout3;
	private Intent tabIntent1, tabIntent2, tabIntent3;
	public static LinearLayout main_netdisk;
	/**
	 * Set to the current instance in onCreate; a later instance replaces it.
	 */
	public static MainNetdiskActivity mainNetdiskActivity;
	SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Applies an immersive status bar in the given colour before the layout is inflated.
		StatusBarUtil.immersive(this, Color.parseColor("#18b4ed"));
		setContentView(R.layout.main_netdisk);
		mainNetdiskActivity = this;
		initView();
		initData();
	}
	
	/**
	 * Adds or clears FLAG_TRANSLUCENT_STATUS on the window's layout params; the change only
	 * reaches the window once setAttributes writes them back.
	 */
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
	private void initView(){
		sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		tab_layout1 = (RelativeLayout) findViewById(R.id.tab_layout1);
		tab_layout2 = (RelativeLayout) findViewById(R.id.tab_layout2);
		tab_layout3 = (RelativeLayout) findViewById(R.id.tab_layout3);
		tab_img1 = (ImageView) findViewById(R.id.tab_img1);
		tab_img2 = (ImageView) findViewById(R.id.tab_img2);
		tab_img3 = (ImageView) findViewById(R.id.tab_img3);
		tab_text1 = (TextView) findViewById(R.id.tab_text1);
		tab_text2 = (TextView) findViewById(R.id.tab_text2);
		tab_text3 = (TextView) findViewById(R.id.tab_text3);
		// These must exist before setupIntent passes them as tab content, in the order of tags
		// TAB1 to TAB3.
		tabIntent1 = new Intent(this, SharedNetdiskActivity.class);
		tabIntent2 = new Intent(this, PersonalNetdiskActivity.class);
		tabIntent3 = new Intent(this, DownloadNetdiskActivity.class);
		main_netdisk = (LinearLayout) findViewById(R.id.main_netdisk);
		// Must run before the tabId check below, because it assigns mTabHost and adds the tabs
		// that setCurrentTabByTag looks up.
		setupIntent();
		
		String tabId = getIntent().getStringExtra("tabId");
		// With no tabId extra, the shared tab TAB1 is selected and highlighted as in the
		// tab_layout1 click. With an extra present, nothing here changes the tab or the bar.
		if (tabId == null) {
			mTabHost.setCurrentTabByTag("TAB1");
			tab_img1.setImageResource(R.drawable.shared_cloud_click);
			tab_img2.setImageResource(R.drawable.personal_cloud);
			tab_img3.setImageResource(R.drawable.dowon_cloud);
			tab_text1.setTextColor(getResources().getColor(R.color.topcolor));
			tab_text2.setTextColor(getResources().getColor(
					R.color.main_text_color));
			tab_text3.setTextColor(getResources().getColor(
					R.color.main_text_color));
		}
	}
	private void initData(){
		// All three bar layouts share this activity as listener; onClick tells them apart by view
		// id.
		tab_layout1.setOnClickListener(this);
		tab_layout2.setOnClickListener(this);
		tab_layout3.setOnClickListener(this);
	}
	private void setupIntent() {
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec("TAB1", R.string.text_home,
				R.drawable.ic_launcher, tabIntent1));
		mTabHost.addTab(buildTabSpec("TAB2", R.string.text_msg,
				R.drawable.ic_launcher, tabIntent2));
		mTabHost.addTab(buildTabSpec("TAB3", R.string.text_phone_book,
				R.drawable.ic_launcher, tabIntent3));
	}

	/**
	 * The indicator combines the label string and icon; the content launches the given intent as
	 * the tab's activity. For example, TAB2 with tabIntent2 shows PersonalNetdiskActivity.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
	@Override
	public void onClick(View v) {
		// Each case selects one tab by tag and gives its icon the _click drawable and its text
		// topcolor. It resets the other two entries to the plain drawable and main_text_color.
		switch (v.getId()) {
		case R.id.tab_layout1:
			mTabHost.setCurrentTabByTag("TAB1");
			tab_img1.setImageResource(R.drawable.shared_cloud_click);
			tab_img2.setImageResource(R.drawable.personal_cloud);
			tab_img3.setImageResource(R.drawable.dowon_cloud);
			 tab_text1.setTextColor(getResources().getColor(R.color.topcolor));
             tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
             tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
			break;
		case R.id.tab_layout2:
			mTabHost.setCurrentTabByTag("TAB2");
			tab_img1.setImageResource(R.drawable.shared_cloud);
			tab_img2.setImageResource(R.drawable.personal_cloud_click);
			tab_img3.setImageResource(R.drawable.dowon_cloud);
			 tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
             tab_text2.setTextColor(getResources().getColor(R.color.topcolor));
             tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
			break;
		case R.id.tab_layout3:
			mTabHost.setCurrentTabByTag("TAB3");
			tab_img1.setImageResource(R.drawable.shared_cloud);
			tab_img2.setImageResource(R.drawable.personal_cloud);
			tab_img3.setImageResource(R.drawable.dowon_cloud_click);
			tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
             tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
             tab_text3.setTextColor(getResources().getColor(R.color.topcolor));
			break;
		default:
			break;
		}

	}
}
