/*
 * Shows a list of rules, one category at a time, with tabs across the top and a paged list below.
 * After the layout is built, rulesTap fetches the categories, selects the first one and calls
 * ruleslist. ruleslist fetches one page and appends it to list. Scrolling to the bottom, pulling
 * to refresh and tapping a tab all reset or advance page and call ruleslist again. Every request
 * sends the UserId and Key stored in the "userinfo" preferences. A Status of "0" sends the user to
 * LoginActivity and exits the app.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.TitleAdapter;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.HorizontalListView;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RulesActivity extends TopActivity implements View.OnClickListener {
	SharedPreferences sharedPreferences;
	private HorizontalListView hListView;
	private List<Map<String, Object>> listTitle;
	/**
	 * Holds the NewsId of each row the user has opened, so getView can keep that row's new-marker
	 * hidden while it is redrawn.
	 */
	private List<String> idList;
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	/**
	 * page is 1-based. Each request asks for pageSize rows at offset page, so page 3 with pageSize
	 * 10 covers rows 21 to 30.
	 */
	private int pageSize = 10;
	private int page = 1;
	/**
	 * The server's CountNum for the current category, compared with list.size() to decide whether
	 * another page exists.
	 */
	private int sum;
	private PullListView pullListView;
	private View footer;
	ImageView tips_image;
	/**
	 * Stays empty until rulesTap sets it to the first category's id; tab clicks replace it.
	 */
	String ClassId = "";
	/**
	 * Base address for the detail page, taken from each ruleslist response and completed with a
	 * rule id on item click.
	 */
	String RulesShowUrl = "";

	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_pic) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.no_pic)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.no_pic) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build(); // 构建完成
	private TitleAdapter titleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		idList = new ArrayList<String>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("规章制度");
		pullListView = (PullListView) findViewById(R.id.listview);
		// The loading footer is attached before any data arrives and is removed once no further
		// page is expected.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		tips_image = (ImageView) findViewById(R.id.tips_image);

		hListView = (HorizontalListView) findViewById(R.id.hlistview);// 获取控件ID
		listTitle = new ArrayList<Map<String, Object>>();// 声明一个ArrayList对象
		titleAdapter = new TitleAdapter(RulesActivity.this, listTitle);// 实例化适配器
		hListView.setAdapter(titleAdapter);// 添加适配器
		hListView.setOnItemClickListener(itemClickListener);// 添加点击事件监听器
		// Binds four string keys of each row map to the row's text views; getView then overrides
		// the texts with prefixed labels and adds colour and icons.
		adapter = new SimpleAdapter(this, list, R.layout.rules_item,
				new String[] { "RulesTitle","EditDate","EditUserName","SeeCount"},
				new int[] { R.id.RulesTitle, R.id.EditDate,R.id.EditUserName,R.id.SeeCount}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				ImageView imageView = (ImageView) view.findViewById(R.id.img);
				TextView textView= (TextView) view.findViewById(R.id.RulesTitle);
				// TitleColor must be a string Color.parseColor accepts, such as "#FF0000";
				// parseColor throws IllegalArgumentException for anything else.
				textView.setTextColor(Color.parseColor(""+list.get(position)
						.get("TitleColor").toString()));
				TextView EditUserName = (TextView) view.findViewById(R.id.EditUserName);
				TextView SeeCount = (TextView) view.findViewById(R.id.SeeCount);
				TextView EditDate = (TextView) view.findViewById(R.id.EditDate);
				EditUserName.setText("发布人："+list.get(position)
						.get("EditUserName").toString());
				SeeCount.setText("浏览人数："+list.get(position)
						.get("SeeCount").toString());
				EditDate.setText("日期："+list.get(position)
						.get("EditDate").toString());
				// Both branches set the compound drawable because convertView may be a recycled
				// row that still shows a previous row's top icon.
				if ("1".equals(list.get(position).get("istop").toString())) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.news_top);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first, or the icon would not show at a visible size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					textView.setCompoundDrawables(drawable, null, null, null); // 设置左图标
				} else {
					textView.setCompoundDrawables(null, null, null, null); // 设置左图标
				}

				// The marker shows when IsNew is "0", but the loop below hides it again if this
				// row's NewsId was already opened and recorded in idList.
				if ("0".equals(list.get(position).get("IsNew"))) {
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
				for (int i = 0; i < idList.size(); i++) {
					if (list.get(position).get("NewsId") != null
							&& idList.get(i).equals(list.get(position).get("NewsId"))) {
						imageView.setVisibility(View.GONE);
					}
				}
				return view;
			}

		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		// Starts the chain: the category request must finish before ruleslist, because ruleslist
		// sends ClassId.
		rulesTap();
	}

	/**
	 * Requests the rule categories and turns each entry of Data into a tab map with "id" and
	 * "title". On success it selects the first tab's id and loads page 1 of that category.
	 */
	public void rulesTap() {
		RequestParams params1 = new RequestParams();
		params1.put("method", "rulesTap");
		params1.put("userid", sharedPreferences.getString("UserId", ""));
		params1.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(),
						"userinfo", "networkAddr"), params1,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject result) {
						try {
							// Status "0" is handled as a rejected session: the server's message is
							// shown, then login is opened and the app is closed.
							if ("0".equals(result.getString("Status"))) {
								showToast(result.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
									JSONArray jsonArray = result.getJSONArray("Data");
									// With no categories, nothing is loaded, so the footer is
									// removed and ruleslist is never called.
									if (jsonArray.length()!=0){
										for (int i = 0; i < jsonArray.length(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("id", jsonArray.getJSONObject(
													i).getString("RulesClassId"));
											map.put("title", jsonArray.getJSONObject(
													i).getString("RulesClassName"));
											listTitle.add(map);
										}
										titleAdapter.notifyDataSetChanged();
										// The first tab becomes the default category. For Data
										// holding categories A and B, ClassId becomes A's
										// RulesClassId.
										ClassId = listTitle.get(0).get("id").toString();
										ruleslist(page,pageSize);
									}else {
										pullListView.removeFooterView(footer);
									}

							}
						} catch (JSONException e) {
							pullListView.removeFooterView(footer);
							showToast("数据加载失败");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String url) {
					}
				});
	}

	/**
	 * Fetches one page for the current ClassId and appends its rows to list. It also updates sum
	 * and RulesShowUrl, so callers clear list first when they need a fresh list.
	 */
	public void ruleslist(int page,int pageSize) {
		RequestParams params1 = new RequestParams();
		params1.put("method", "ruleslist");
		params1.put("Page", page+"");
		params1.put("PageSize", pageSize+"");
		params1.put("userid", sharedPreferences.getString("UserId", ""));
		params1.put("Key", sharedPreferences.getString("Key", ""));
		params1.put("ClassId", ClassId);
		// Captures the category this request was sent for, so a late response can be recognised
		// after the user has switched tabs.
		final String requestClassId = ClassId;
		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(),
						"userinfo", "networkAddr"), params1,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject result) {
						try {
							if ("0".equals(result.getString("Status"))) {
								showToast(result.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								// Drops a response whose category is no longer selected.
								// Otherwise, tapping tab B while tab A's page is loading would
								// append A's rows under B.
								if (!requestClassId.equals(ClassId)) {
									return;
								}
								RulesShowUrl= result.getString("RulesShowUrl");
								// The total row count for the category. Integer.parseInt throws
								// NumberFormatException, not JSONException, for a value that is
								// not a number.
								sum= Integer.parseInt(result
										.getString("CountNum"));
								JSONArray jsonArray = result.getJSONArray("Data");
								// Each Data object becomes one row map through
								// JsonUtil.jsonObj2Map, and is added after the rows already
								// loaded.
								for (int i = 0; i < jsonArray.length(); i++) {
									list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(
											i)));
								}
								adapter.notifyDataSetChanged();

							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(Throwable error) {
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String url) {
						// When sum is at most 10, a single page holds every row, so the footer
						// goes straight away. For example, sum 7 gives one page of 7 rows.
						if (sum<=10) {
							pullListView.removeFooterView(footer);
						}
						// Shows the empty-state image instead of the list whenever no rows are
						// loaded, for example for a category with no rules.
						if (list.size()==0){
							tips_image.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
						}else{
							tips_image.setVisibility(View.GONE);
							pullListView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * 内部类：添加ListView滑动事件监听器
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		// 用于监听滑动过程中的变化
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Passes true only while the first row is visible, so the pull-to-refresh listener is
			// set with that flag at the top of the list.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						false);
			}

		}

		// 滑到底部停下时加载下一页
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Checks only when scrolling stops. If the last visible position is the last adapter
			// item and fewer rows than sum are loaded, the next page is requested. With sum 25,
			// pages 1, 2 and 3 load in turn.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1 && list.size() < sum) {
					page++;
					ruleslist(page,pageSize);
				}
				// Once every row is loaded (25 of 25 in that example), the footer is removed so it
				// no longer shows as loading.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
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
				// The row position is shifted by one against list, so row 1 opens list entry 0.
				// The opened NewsId is recorded so the marker stays hidden when the row is
				// redrawn.
				idList.add(list.get(position-1).get("NewsId"));
				ImageView img = (ImageView) view.findViewById(R.id.img);
				img.setVisibility(View.GONE);
				Intent intent = new Intent(RulesActivity.this,ContentActivity.class);
				// The detail address is RulesShowUrl followed by "&id=" and the row's RulesId. A
				// row with RulesId 42 appends "&id=42".
				intent.putExtra("url", RulesShowUrl+"&id="+list.get(position-1).get("RulesId").toString());
				intent.putExtra("title", "制度详情");
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
	/*
	 * ListView下拉刷新的方法
	 */
	private class TopOnRefreshListener implements
			PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {

			// Waits one second off the main thread. onPostExecute then runs on the main thread,
			// where resetting the list and adapter is allowed.
			new AsyncTask<Void, Void, Void>() {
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
					// Restarts from page 1 with an empty list, so the reload replaces the rows
					// instead of adding to them.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					ruleslist(page,pageSize);
				}
			}.execute();
		}

	}
	/**
	 * Switching tabs marks the tapped tab, resets paging, restores the footer if an earlier load
	 * removed it, and reloads the list for the tapped category.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();
			page=1;
			// The footer count is checked first so the same footer view is never added twice.
			if (pullListView.getFooterViewsCount() <= 0) {
				pullListView.addFooterView(footer);
			}
			ClassId = listTitle.get(position).get("id").toString();
			list.clear();
			adapter.notifyDataSetChanged();
			ruleslist(page,pageSize);
		}
	};

	@Override
	public void onClick(View v) {
	}

	@Override
	public void doBack(View v) {
		finish();
	}
}
