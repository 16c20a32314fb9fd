/*
 * Hosts the app's five-tab home screen: a TabHost embeds the home, conversation list, address
 * book, personal and discover activities, and the activity paints its own tab bar from five
 * layout, icon and label triples. On creation it first rebuilds the local database tables, then
 * builds the tabs and wires tab clicks. Each click switches the TabHost by tag and repaints all
 * five icons and labels so exactly one shows its selected look. A RongIM unread-count listener is
 * registered after a short delay and again on every tab click, and it swaps the message tab's icon
 * for a badge variant. The back key is intercepted to ask before finishing.
 */
package com.pelsano.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelsano.database.DataBaseService;
import com.pelsano.rong.ConversationListActivity;
import com.pelsano.utils.AssetsUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class MainActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Static handle set in onCreate so other code can reach the running instance; it is never
	 * cleared here, so it keeps pointing at the last created MainActivity.
	 */
	public static MainActivity mainActivity;
	private RelativeLayout tab_layout1, tab_layout2, tab_layout3,
			tab_layout4,tab_layout5;
	private ImageView tab_img1, tab_img2, tab_img3, tab_img4,tab_img5;
	private TextView tab_text1, tab_text2, tab_text3, tab_text4,tab_text5;
	private Intent tabIntent1,tabIntent5, tabIntent2, tabIntent3, tabIntent4;
	/**
	 * Static and assigned in setupIntent; initView, buildTabSpec and onClick all read it, so
	 * setupIntent must run before any of them touches it.
	 */
	public static TabHost mTabHost;
	SharedPreferences sharedPreferences;
	DataBaseService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mainActivity=this;
		SysApplication.getInstance().addActivity(this);
		// initView must come first: initData attaches listeners to the tab layouts that initView
		// looks up, and would hit null references otherwise.
		initView();
		initData();
		
	}
private void initView() {
	sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	service = new DataBaseService(this);
	AssetsUtil sqliteUtil = new AssetsUtil(MainActivity.this, "maopu.db");
	// When isDataBaseExist reports false, copyDataBase runs and a new DataBaseService is built
	// before createTable; otherwise the existing tables are dropped and recreated. Both branches
	// end in createTable, so each creation of this activity starts from freshly created tables.
	if (!sqliteUtil.isDataBaseExist()) {
		sqliteUtil.copyDataBase();
		service = new DataBaseService(this);
		service.createTable();
	} else {
		service.dropTable();
		service.createTable();
	}

	tab_layout1 = (RelativeLayout) findViewById(R.id.tab_layout1);
	tab_layout2 = (RelativeLayout) findViewById(R.id.tab_layout2);
	tab_layout3 = (RelativeLayout) findViewById(R.id.tab_layout3);
	tab_layout4 = (RelativeLayout) findViewById(R.id.tab_layout4);
	tab_layout5 = (RelativeLayout) findViewById(R.id.tab_layout5);
	tab_img1 = (ImageView) findViewById(R.id.tab_img1);
	tab_img2 = (ImageView) findViewById(R.id.tab_img2);
	tab_img3 = (ImageView) findViewById(R.id.tab_img3);
	tab_img4 = (ImageView) findViewById(R.id.tab_img4);
	tab_img5 = (ImageView) findViewById(R.id.tab_img5);
	tab_text1 = (TextView) findViewById(R.id.tab_text1);
	tab_text2 = (TextView) findViewById(R.id.tab_text2);
	tab_text3 = (TextView) findViewById(R.id.tab_text3);
	tab_text4 = (TextView) findViewById(R.id.tab_text4);
	tab_text5 = (TextView) findViewById(R.id.tab_text5);
	
	//首页
	tabIntent1 = new Intent(this, NewIndexActivity.class);
	//会话列表
	tabIntent2 = new Intent(this,ConversationListActivity.class);
	//通讯录
	tabIntent3 = new Intent(this, AddressBookActivity.class).putExtra("flag", "");
	//个人中心
	tabIntent4 = new Intent(this, MyActivity.class);
	//发现
	tabIntent5 = new Intent(this, FindListActivity.class);
	// The tab intents must be built before this call because buildTabSpec takes them as content,
	// and the tabs must exist before setCurrentTabByTag below can find TAB1.
	setupIntent();
	// Only when no tabId extra was passed does this select TAB1 and paint the home tab as
	// selected; with a tabId extra nothing here selects a tab or sets the bar's icons and colours.
	if (getIntent().getStringExtra("tabId") == null) {
		mTabHost.setCurrentTabByTag("TAB1");
		tab_img1.setImageResource(R.drawable.sy_app_click);
		tab_img2.setImageResource(R.drawable.sy_msg);
		tab_img3.setImageResource(R.drawable.sy_phone_book);
		tab_img4.setImageResource(R.drawable.sy_personal);
		tab_img5.setImageResource(R.drawable.sy_found);
		tab_text1.setTextColor(getResources().getColor(R.color.topcolor));
		tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
		tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
		tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
		tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
	}
	
	message();

}
/**
 * 会话列表发生改变即刻把新消息提醒同步到   mCountListener
 */

public void message() {

	// Unread counts are requested for these six conversation types only.
	Conversation.ConversationType[] conversationTypes = {
			Conversation.ConversationType.PRIVATE,
			Conversation.ConversationType.DISCUSSION,
			Conversation.ConversationType.GROUP,
			Conversation.ConversationType.SYSTEM,
			Conversation.ConversationType.PUBLIC_SERVICE,
			Conversation.ConversationType.APP_PUBLIC_SERVICE };

	// The Handler binds to the calling thread's looper; message() is called from onCreate and
	// click handlers on the main thread, so the registration also runs there 50 ms later.
	Handler handler = new Handler();
	// Because the call is delayed, a tab click's icon reset, which runs synchronously right after
	// message() returns, always happens before the listener is registered again.
	handler.postDelayed(new Runnable() {
		@Override
		public void run() {
			// Each tab click registers the same mCountListener instance again; field initializers
			// run before onCreate, so it is already assigned when this first runs.
			RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
					mCountListener, conversationTypes
					);
		}
	}, 50);
}
	private void initData() {
		// All five layouts route to this activity's onClick, which tells them apart by view id.
		tab_layout1.setOnClickListener(this);
		tab_layout2.setOnClickListener(this);
		tab_layout3.setOnClickListener(this);
		tab_layout4.setOnClickListener(this);
		tab_layout5.setOnClickListener(this);
	}

	/**
	 * 功能说明：按返回键弹出退出确认框
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isout = false;
		// Only the key-down of Back is consumed, so one dialog opens per press; every other event,
		// Back's key-up included, goes to the normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// setCancelable(false) keeps Back and outside touches from dismissing the dialog,
				// so one of its two buttons must be chosen.
				new  AlertDialog.Builder(this).setCancelable(false)
				.setTitle("温馨提示").setMessage("您确定要退出吗?").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					// The negative button has no action of its own; AlertDialog dismisses itself
					// after a button click.
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
				// Returning true marks the key as handled, so the default Back behaviour does not
				// run for this press.
				isout = true;
		} else {
			isout = super.dispatchKeyEvent(event);
		}
		return isout;
	}

	/**
	 * 装载Tab页面
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();
		TabHost localTabHost = this.mTabHost;
		// Tags TAB1 to TAB5 must match the strings passed to setCurrentTabByTag in initView and
		// onClick; every tab gets ic_launcher as its indicator icon.
		localTabHost.addTab(buildTabSpec("TAB1", R.string.text_home,
				R.drawable.ic_launcher, this.tabIntent1));
		localTabHost.addTab(buildTabSpec("TAB2", R.string.text_msg,
				R.drawable.ic_launcher, this.tabIntent2));
		localTabHost.addTab(buildTabSpec("TAB3", R.string.text_phone_book,
				R.drawable.ic_launcher, this.tabIntent3));
		localTabHost.addTab(buildTabSpec("TAB4", R.string.text_my,
				R.drawable.ic_launcher, this.tabIntent4));
		localTabHost.addTab(buildTabSpec("TAB5", R.string.text_find,
				R.drawable.ic_launcher, this.tabIntent5));
	}

	/**
	 * The spec's content is an Intent, so the TabHost starts that activity inside the tab when the
	 * tab is selected; label and icon come from resource ids.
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library can bracket the time this
		// activity is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Example: a count of 3 shows sy_msg_click_pop and a later count of 0 restores sy_msg. It only
	 * changes the icon, never the label colour, and overwrites whatever onClick last painted on
	 * tab_img2, including the selected sy_msg_click.
	 */
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
			 if (count == 0) {
				 tab_img2.setImageResource(R.drawable.sy_msg);	 
			 } else {
				 tab_img2.setImageResource(R.drawable.sy_msg_click_pop);
			 }
		}
	};
	@Override
	public void onClick(View view) {
		// Each case runs message() first, switches the TabHost by tag, then repaints all five
		// icons and labels: the chosen tab gets its _click icon and topcolor, the others their
		// plain icon and main_text_color. Tab 5's case comes before tab 4's, which has no effect
		// since every case breaks.
		switch (view.getId()) {
		case R.id.tab_layout1:
			message();
			mTabHost.setCurrentTabByTag("TAB1");
			tab_img1.setImageResource(R.drawable.sy_app_click);
			tab_img2.setImageResource(R.drawable.sy_msg);
			tab_img3.setImageResource(R.drawable.sy_phone_book);
			tab_img4.setImageResource(R.drawable.sy_personal);
			tab_img5.setImageResource(R.drawable.sy_found);
			tab_text1.setTextColor(getResources().getColor(R.color.topcolor));
			tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
			break;
		case R.id.tab_layout2:
			message();
			mTabHost.setCurrentTabByTag("TAB2");
			tab_img1.setImageResource(R.drawable.sy_app);
			// Selecting the message tab shows sy_msg_click, replacing any badge until
			// mCountListener next reports a count.
			tab_img2.setImageResource(R.drawable.sy_msg_click);
			tab_img3.setImageResource(R.drawable.sy_phone_book);
			tab_img4.setImageResource(R.drawable.sy_personal);
			tab_img5.setImageResource(R.drawable.sy_found);
			tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text2.setTextColor(getResources().getColor(R.color.topcolor));
			tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
			break;
		
		case R.id.tab_layout3:
			message();
			mTabHost.setCurrentTabByTag("TAB3");
			tab_img1.setImageResource(R.drawable.sy_app);
			tab_img2.setImageResource(R.drawable.sy_msg);
			tab_img3.setImageResource(R.drawable.sy_phone_book_click);
			tab_img4.setImageResource(R.drawable.sy_personal);
			tab_img5.setImageResource(R.drawable.sy_found);
			tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text3.setTextColor(getResources().getColor(R.color.topcolor));
			tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
			break;
		case R.id.tab_layout5:
			message();
			mTabHost.setCurrentTabByTag("TAB5");
			tab_img1.setImageResource(R.drawable.sy_app);
			tab_img2.setImageResource(R.drawable.sy_msg);
			tab_img3.setImageResource(R.drawable.sy_phone_book);
			tab_img4.setImageResource(R.drawable.sy_personal);
			tab_img5.setImageResource(R.drawable.sy_found_click);
			tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text5.setTextColor(getResources().getColor(R.color.topcolor));
			break;
		case R.id.tab_layout4:
			message();
			mTabHost.setCurrentTabByTag("TAB4");
			tab_img1.setImageResource(R.drawable.sy_app);
			tab_img2.setImageResource(R.drawable.sy_msg);
			tab_img3.setImageResource(R.drawable.sy_phone_book);
			tab_img4.setImageResource(R.drawable.sy_personal_click);
			tab_img5.setImageResource(R.drawable.sy_found);
			tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
			tab_text4.setTextColor(getResources().getColor(R.color.topcolor));
			tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
			break;

		}
	}

}
