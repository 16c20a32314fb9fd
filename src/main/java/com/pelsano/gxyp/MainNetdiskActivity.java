/*
 * Hosts three netdisk screens (shared, personal and downloads) as tabs of one TabHost, switched by
 * a row of three clickable layouts. onCreate publishes the instance in a static field. initView
 * then binds the views, builds one intent per screen and registers the tabs. initData wires the
 * clicks last. Each click selects a tab by tag and swaps the icons and label colours so only the
 * chosen tab looks highlighted.
 */
package com.pelsano.gxyp;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelsano.activity.R;

public class MainNetdiskActivity extends TabActivity implements
		View.OnClickListener {

	private RelativeLayout tab_layout1;
	private RelativeLayout tab_layout2;
	private RelativeLayout tab_layout3;

	private ImageView tab_img1;
	private ImageView tab_img2;
	private ImageView tab_img3;

	private TextView tab_text1;
	private TextView tab_text2;
	private TextView tab_text3;

	SharedPreferences sharedPreferences;

	private Intent tabIntent1;
	private Intent tabIntent2;
	private Intent tabIntent3;

	/**
	 * Static so other classes can reach the host; each new instance overwrites it in setupIntent.
	 */
	public static TabHost mTabHost;
	public static LinearLayout main_netdisk;

	/**
	 * Overwritten in onCreate, so it always refers to the most recently created instance.
	 */
	public static MainNetdiskActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_netdisk);

		mainActivity = this;

		initView();
		initData();

	}

	private void initView() {
		sharedPreferences = getSharedPreferences("userinfo", 0);
		tab_layout1 = (RelativeLayout) findViewById(R.id.tab_layout1);
		tab_layout2 = (RelativeLayout) findViewById(R.id.tab_layout2);
		tab_layout3 = (RelativeLayout) findViewById(R.id.tab_layout3);
		tab_img1 = (ImageView) findViewById(R.id.tab_img1);
		tab_img2 = (ImageView) findViewById(R.id.tab_img2);
		tab_img3 = (ImageView) findViewById(R.id.tab_img3);
		tab_text1 = (TextView) findViewById(R.id.tab_text1);
		tab_text2 = (TextView) findViewById(R.id.tab_text2);
		tab_text3 = (TextView) findViewById(R.id.tab_text3);

		// These intents have to exist before setupIntent runs, because it reads them as the
		// content of each tab.
		tabIntent1 = new Intent(this, SharedNetdiskActivity.class);
		tabIntent2 = new Intent(this, PersonalNetdiskActivity.class);
		tabIntent3 = new Intent(this,DownloadNetdiskActivity.class);

		main_netdisk = (LinearLayout) findViewById(R.id.main_netdisk);
		// Must come before the tab selection below, since mTabHost is only assigned inside
		// setupIntent.
		setupIntent();
		
		// Only when no tabId extra is passed does this select TAB1 and paint its highlight.
		// Otherwise nothing here picks a tab or sets the icons and colours.
		if(getIntent().getStringExtra("tabId") == null){
			mTabHost.setCurrentTabByTag("TAB1");
			tab_img1.setImageResource(R.drawable.shared_cloud_click);
			tab_img2.setImageResource(R.drawable.personal_cloud);
			tab_img3.setImageResource(R.drawable.dowon_cloud);
			tab_text1.setTextColor(getResources().getColor(R.color.topcolor));
			tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
		}
		
	
	}

	private void initData() {
		tab_layout1.setOnClickListener(this);
		tab_layout2.setOnClickListener(this);
		tab_layout3.setOnClickListener(this);
	}

	/**
	 * Adds the tabs in the order TAB1, TAB2, TAB3. These tags are the keys that initView and
	 * onClick select by, so a renamed tag must be changed in all three places.
	 */
	private void setupIntent() {
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;
		localTabHost.addTab(buildTabSpec("TAB1", R.string.text_home,
				R.drawable.ic_launcher, this.tabIntent1));
		localTabHost.addTab(buildTabSpec("TAB2", R.string.text_msg,
				R.drawable.ic_launcher, this.tabIntent2));
		localTabHost.addTab(buildTabSpec("TAB3", R.string.text_phone_book,
				R.drawable.ic_launcher, this.tabIntent3));
	}

	/**
	 * The indicator pairs the label string with the icon, and the content is the activity the
	 * intent starts when the tab is shown.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onClick(View v) {
		// Maps each of the three layouts to its tab tag. A click on any other view reaches default
		// and changes nothing.
		switch (v.getId()) {
		// Every case follows the same pattern: select the tab, give only that tab its _click icon
		// and topcolor label, and reset the other two. For example, tapping tab_layout2 shows TAB2
		// with personal_cloud_click and leaves shared_cloud and dowon_cloud in main_text_color.
		case R.id.tab_layout1:
			mTabHost.setCurrentTabByTag("TAB1");
			tab_img1.setImageResource(R.drawable.shared_cloud_click);
			tab_img2.setImageResource(R.drawable.personal_cloud);
			tab_img3.setImageResource(R.drawable.dowon_cloud);

			tab_text1.setTextColor(getResources().getColor(R.color.topcolor));
			tab_text2.setTextColor(getResources().getColor(
					R.color.main_text_color));
			tab_text3.setTextColor(getResources().getColor(
					R.color.main_text_color));

			break;

		case R.id.tab_layout2:
			mTabHost.setCurrentTabByTag("TAB2");
			tab_img1.setImageResource(R.drawable.shared_cloud);
			tab_img2.setImageResource(R.drawable.personal_cloud_click);
			tab_img3.setImageResource(R.drawable.dowon_cloud);

			tab_text1.setTextColor(getResources().getColor(
					R.color.main_text_color));
			tab_text2.setTextColor(getResources().getColor(R.color.topcolor));
			tab_text3.setTextColor(getResources().getColor(
					R.color.main_text_color));

			break;

		case R.id.tab_layout3:
			mTabHost.setCurrentTabByTag("TAB3");
			tab_img1.setImageResource(R.drawable.shared_cloud);
			tab_img2.setImageResource(R.drawable.personal_cloud);
			tab_img3.setImageResource(R.drawable.dowon_cloud_click);

			tab_text1.setTextColor(getResources().getColor(
					R.color.main_text_color));
			tab_text2.setTextColor(getResources().getColor(
					R.color.main_text_color));
			tab_text3.setTextColor(getResources().getColor(R.color.topcolor));
			break;
		default:
			break;
		}
	}

}
