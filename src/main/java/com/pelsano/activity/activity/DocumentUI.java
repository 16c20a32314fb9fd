/*
 * Shows document categories as a scrollable tab strip above a ViewPager that holds one
 * DocumentListFragment per category. onCreate sets the header from the "title" extra, then
 * initView wires the views and getData requests the category list using the stored UserId and Key.
 * When the request finishes, initTabColumn builds the tabs and initFragment builds the pages, both
 * from newsClassify. Tab clicks move the pager, and page changes call selectTab to reselect and
 * center the matching tab. When the "type" extra is 4, the header label opens a popup for choosing
 * a read-state filter for the current page.
 */
package com.pelsano.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abs.kit.KitEvent;
import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.bean.UploadDataBean;
import com.dorroro.widget.AllPopWindow;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.DocumentFragmentPagerAdapter;
import com.pelsano.activity.entity.DocumentTitleModel;
import com.pelsano.activity.fragment.DocumentListFragment;
import com.pelsano.activity.utils.BaseTools;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.ColumnHorizontalScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料列表
 *
 */
public class DocumentUI extends MaopBaseUI {
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private ImageView  button_more_columns;
	private RelativeLayout rl_column;
	private ViewPager mViewPager;
	public ImageView shade_left;
	public ImageView shade_right;
	/**
	 * Position of the tab marked selected when the strip is built; selectTab keeps it in step with
	 * the pager, so a rebuild highlights the same tab.
	 */
	private int columnSelectIndex = 0;

	/**
	 * Window width from BaseTools, used to center the chosen tab and passed to the scroll view's
	 * setParam.
	 */
	private int mScreenWidth = 0;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Categories parsed from the server; tab i, child view i and fragment i all refer to entry i,
	 * which is what lets a single position index move between strip, pager and popup.
	 */
	private ArrayList<DocumentTitleModel> newsClassify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_document);
		SysApplication.getInstance().addActivity(this);
		mScreenWidth = BaseTools.getWindowsWidth(this);
		TextView muser_nick = (TextView) findViewById(R.id.head_title);
		muser_nick.setText(getIntent().getStringExtra("title"));
		initView();
	}


	SharedPreferences sharedPreferences;

	private void initView() {
		// Must be set before setChangelView, since getData reads UserId and Key from these
		// preferences.
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
		button_more_columns = (ImageView) findViewById(R.id.button_more_columns);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		headIcon= (TextView) findViewById(R.id.head_right_with_arrow);
		headIcon.setText("全部");
		setChangelView();
		// 类型为4时显示阅读状态筛选
		if (0x04==getIntent().getIntExtra("type",0)){
			final AllPopWindow allPopWindow=new AllPopWindow(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()){
						case R.id.re_all:
							// Codes sent onward: "1" all, "2" read, "3" unread; "4" shows the same
							// all label but keeps its own code.
							readState="1";
							headIcon.setText("全部");
							break;
						case R.id.re_read:
							readState="2";
							headIcon.setText("已读");
							break;
						case R.id.re_no_read:
							readState="3";
							headIcon.setText("未读");
							break;
						case R.id.re_end:
							readState="4";
							headIcon.setText("全部");
							break;
						default:
							break;
					}

					// Guards against a list that the request has not filled yet, or a page index
					// past its end; with no categories no event is posted.
					if (indexPosition < newsClassify.size()) {
						// Posts the chosen state together with the current page's class id;
						// nothing here rebuilds the fragments.
						KitEvent.normal(new UploadDataBean(readState, newsClassify.get(indexPosition).getDocumentClassId()));
					}
				}
			});
			headIcon.setVisibility(View.VISIBLE);
			headIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(allPopWindow!=null){
						allPopWindow.showPopupWindow(v);
					}
				}
			});
		}
	}

	private void setChangelView() {
		getData();
	}

	private void getData() {
		// Reuses one list across calls and clears it, so entries from an earlier response never
		// mix with a new one.
		if(newsClassify==null){
			newsClassify=new ArrayList<DocumentTitleModel>();
		}else {
			newsClassify.clear();
		}
		RequestParams params = new RequestParams();
		params.put("method", "DocClassList");
		params.put("userid",sharedPreferences.getString("UserId",""));
		params.put("Key", sharedPreferences.getString("Key",""));
		params.put("typeVer", "1");
		// The server address comes from the same "userinfo" preferences under networkAddr; results
		// arrive in the handler callbacks below.
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response.toString());
				try {
					// On a Status of "0" this screen is replaced by DocumentActivity with type 0
					// instead of building tabs.
					if ("0".equals(response.getString("Status"))){
						startActivity(new Intent(DocumentUI.this,DocumentActivity.class).putExtra("type",0).putExtra("title","待我审批"));
						finish();
					}else {
						MyLogger.showloge("==="+response.getString("Data"));
						// Each element needs DocumentClassId and DocumentClassName; a missing key
						// throws JSONException, which stops parsing and toasts the message while
						// keeping the entries already added.
						JSONArray array = response.getJSONArray("Data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							DocumentTitleModel model = new DocumentTitleModel();
							model.setDocumentClassId(json
									.getString("DocumentClassId"));
							model.setDocumentClassName(json
									.getString("DocumentClassName"));
							newsClassify.add(model);
						}
					}
				} catch (JSONException e) {
					KitLog.e(e);
					Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}

			@Override
			public void onFinish(String url) {
				// Tabs and pages are built back to back here, so their counts and order both match
				// newsClassify.
				initTabColumn();
				initFragment();
			}

			@Override
			public void onFailure(Throwable error) {
				KitLog.e(error);
				Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
			}

		});

	}

	/**
	 * 初始化Column栏目项
	 *
	 */
	private void initTabColumn() {
		// Clearing first keeps repeated calls from stacking duplicate tabs.
		mRadioGroup_content.removeAllViews();
		int count = newsClassify.size();
		mColumnHorizontalScrollView.setParam(this, mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, ll_more_columns,
				rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 12;
			params.rightMargin = 12;
			TextView textView = new TextView(this);
			textView.setTextAppearance(this,
					R.style.top_category_scroll_view_item_text);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(5, 5, 5, 5);
			// The id is the position, so a tab's id matches its page index.
			textView.setId(i);
			textView.setText(newsClassify.get(i)
					.getDocumentClassName());
			textView.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				textView.setSelected(true);
			}
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This inner i is the child index, which equals the page index because each
					// tab is added at its own position; when the page changes, setCurrentItem
					// fires onPageSelected, which reselects and centers the tab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v)
							child.setSelected(false);
						else {
							child.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(textView, i, params);
		}
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	private void initFragment() {
		int count = newsClassify.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("id",newsClassify.get(i).getDocumentClassId());
			data.putString("name",newsClassify.get(i).getDocumentClassName());
			data.putString("readState",readState);
			// The classId key carries the intent's type extra, not the category id, which goes
			// under id.
			int intExtra=getIntent().getIntExtra("type",0);
			KitLog.e(">>>>>>>>>>>>>>>>>>type"+intExtra);
			data.putInt("classId",intExtra);
			DocumentListFragment newfragment = new DocumentListFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}
		DocumentFragmentPagerAdapter mAdapetr = new DocumentFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.addOnPageChangeListener(pageListener); // 页面变化时的监听器
	}
	
	TextView headIcon;
	
	/**
	 * Read-state filter code; each fragment receives the value held when initFragment runs,
	 * normally "1".
	 */
	String readState="1";//全部\已读\未读
	/**
	 * Page currently shown, used by the popup to pick which category the filter event names.
	 */
	int indexPosition=0;

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			// Switching pages resets the filter to all, so readState and the header label agree
			// again.
			indexPosition=position;
			readState="1";//全部
			headIcon.setText("全部");
			selectTab(position);
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 选择的Column里面的Tab
	 *
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll target that centers the tab: a tab at left 600 and 120 wide on a 720-wide
			// screen gives 600 + 60 - 360 = 300.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			// Only the tab at tab_postion ends up selected; every other child is cleared.
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected boolean isBindBar() {
		return true;
	}
}
