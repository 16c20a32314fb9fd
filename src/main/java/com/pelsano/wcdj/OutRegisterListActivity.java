/*
 * Shows the outing records of the user whose UserId and Key are stored in the "userinfo"
 * preferences, as a paged, pull-to-refresh list fetched from the server address saved under
 * "networkAddr". initData builds the list and a SimpleAdapter whose getView fills each row from a
 * Map and wires the delete, edit, sign-in, map and photo clicks, then requests page 1 through
 * atteoutlist. atteoutlist appends each page to the shared list and stores the server's total in
 * sum. The scroll listener raises page to fetch more, while a refresh or a result from the edit or
 * sign-in screens resets page to 1 and clears the list before fetching again. A server Status of
 * "0" in any response opens the login screen and exits the app.
 */
package com.pelsano.wcdj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.pic.Bimp;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;
import com.pelsano.view.PullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的外出列表
 */
public class OutRegisterListActivity extends TopActivity implements OnClickListener {

	/**
	 * Opened in initData; supplies UserId and Key for every request.
	 */
	SharedPreferences sharedPreferences;
	private PullListView pullListView;// 外出列表
	/**
	 * Backing rows, one Map per element of the server's Data array; the adapter holds this same
	 * object, so it is cleared and appended in place and each change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> list = null;
	ImageView tips_image;//暂无数据
	private SimpleAdapter adapter;
	/**
	 * Total record count from the server's CountNum, not the size of one page; compared with 10 to
	 * decide whether the footer stays and whether scrolling loads more.
	 */
	private int sum = 0;
	/**
	 * Loading footer shown below the rows while more pages may exist.
	 */
	private View footer;
	private int pageSize = 10;
	/**
	 * One-based page number: raised by scrolling to the bottom, reset to 1 by a refresh or a
	 * returned result.
	 */
	private int page = 1;

	/**
	 * Loading, empty-URI and failed images all use the same drawable, and downloads are cached in
	 * memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.go_out_photo) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.go_out_photo) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_register_list);
		SysApplication.getInstance().addActivity(this);
		// Sets up the views and starts the first page request.
		initData();
	}

	@SuppressLint("InflateParams")
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("我的外出");
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		// Inflated with no parent and added before setAdapter, an order that older ListView
		// versions require for footers.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		// The key mapping binds Days, Remark and OutAddr as plain text, but getView then rewrites
		// Days and OutAddr, so only Remark keeps the default binding.
		adapter = new SimpleAdapter(this, list, R.layout.out_register_list_item, new String[] {
				"Days", "Remark", "OutAddr" }, new int[] { R.id.Days, R.id.Remark,R.id.OutAddr}) {
			// Views are recycled, so every listener, text and visibility is set again on each
			// call; a branch that skips one would show a stale value from another row.
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				TextView Days = (TextView) view.findViewById(R.id.Days);
				// For example, a Days value of "8" is shown as "共8小时".
				Days.setText("共"+list.get(position).get("Days")+"小时");

				TextView OutAddr = (TextView) view.findViewById(R.id.OutAddr);
				// Builds "longitude,latitude" from the keys Longitude and latitude; each row needs
				// these keys and OutAddr, or the toString calls throw.
				final String dest = (String) list.get(position).get("Longitude").toString()+","+ (String) list.get(position).get("latitude").toString() ;
				final String destName = (String) list.get(position).get("OutAddr").toString() ;
				
				OutAddr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(OutRegisterListActivity.this, ContentActivity.class);
						// Only the destination name is URI-encoded; ContentActivity receives the
						// URL, a title, destName and type 1.
						String url = "http://m.amap.com/navi/?" + "dest=" + dest + "&" + "destName=" + Uri.encode(destName) + "&hideRouteIcon=1&key=YOUR_AMAP_KEY";
						intent.putExtra("url", url);
						intent.putExtra("title", "地图");
						intent.putExtra("destName",destName);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				// An empty OutAddr means no sign-in place yet, so placeholder text is shown; the
				// map click listener is still attached.
				if(list.get(position).get("OutAddr").equals("")){
					OutAddr.setText("还未签到");
				}else{
					OutAddr.setText(list.get(position).get("OutAddr"));
				}
				TextView time = (TextView) view.findViewById(R.id.time);
				// Start and end dates are joined with a hyphen.
				time.setText(list.get(position).get("StarDate")+"-"+list.get(position).get("EndDate"));

				ImageView delete = (ImageView) view.findViewById(R.id.delete);
				Button btn_update = (Button) view.findViewById(R.id.btn_update);
				Button btn_signin = (Button) view.findViewById(R.id.btn_signin);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The dialog cannot be dismissed by back or outside taps, so the user must
						// choose confirm or cancel.
						new AlertDialog.Builder(OutRegisterListActivity.this).setCancelable(false).setTitle("温馨提示")
						.setMessage("您确定要删除吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The delete request is asynchronous; the row is removed locally
								// at once and stays removed even if the server call fails, until
								// the next reload.
								atteoutdel(list.get(position).get("AtteOutId"));
								list.remove(position);
								adapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					}
				});
				//修改
				btn_update.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens the edit screen with request code 1, flag "1" and the row's
						// current fields; onActivityResult acts on the result code it sends back.
						startActivityForResult(new Intent(getApplicationContext(), AtteOutActivity.class)
						.putExtra("flag", "1")
						.putExtra("Remark", list.get(position).get("Remark"))
						.putExtra("Days", list.get(position).get("Days"))
						.putExtra("StarDate", list.get(position).get("StarDate"))
						.putExtra("EndDate", list.get(position).get("EndDate"))
						.putExtra("AtteOutId", list.get(position).get("AtteOutId")),1);
					}
				});
				//签到
				btn_signin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Empties the shared Bimp.drr collection before the sign-in screen opens.
						Bimp.drr.clear();
						startActivityForResult(new Intent(getApplicationContext(), SignInActivity.class)
						.putExtra("Remark", list.get(position).get("Remark"))
						.putExtra("AtteOutId", list.get(position).get("AtteOutId")),2);
					}
				});
				String[] str;
				
				LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
				LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout2);

				TextView AuditUser = (TextView) view.findViewById(R.id.AuditUser);
				TextView AuditMsg = (TextView) view.findViewById(R.id.AuditMsg);

				TextView sp = (TextView) view.findViewById(R.id.sp);

				ImageView against = (ImageView) view.findViewById(R.id.against);
				// AuditState "-1" hides the action row and delete and shows the opinion with the
				// rejected icon; "0" shows the action row, delete and edit, with sign-in only
				// while SignState is "0"; any other value shows the opinion with the approved
				// icon, hides delete and edit, and keeps the action row only for sign-in when
				// SignState is "0".
				if("-1".equals(list.get(position).get("AuditState"))){
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
					against.setImageResource(R.drawable.against_ico);
					AuditUser.setText(list.get(position).get("AuditUser")+"意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
				}else if("0".equals(list.get(position).get("AuditState"))) {
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
					sp.setText("未审批("+list.get(position).get("AuditUser")+")");
					btn_update.setVisibility(View.VISIBLE);
					if("0".equals(list.get(position).get("SignState"))){
						btn_signin.setVisibility(View.VISIBLE);
					}else {
						btn_signin.setVisibility(View.GONE);
					}
				}else{
					delete.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					layout1.setVisibility(View.GONE);

					sp.setText("已审批("+list.get(position).get("AuditUser")+")");
					btn_update.setVisibility(View.GONE);
					AuditUser.setText(list.get(position).get("AuditUser")+"意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
					against.setImageResource(R.drawable.agreed_ico);
					//==================未签到
					if("0".equals(list.get(position).get("SignState"))){
						btn_signin.setVisibility(View.VISIBLE);
						layout1.setVisibility(View.VISIBLE);
					}else {
						btn_signin.setVisibility(View.GONE);
						layout1.setVisibility(View.GONE);
					}
				}
				
				ImageView image1 = (ImageView) view.findViewById(R.id.image1);
				ImageView image2 = (ImageView) view.findViewById(R.id.image2);
				ImageView image3 = (ImageView) view.findViewById(R.id.image3);
				// An empty FilesNo hides all three images; otherwise ArrayUtils.convertStrToArray2
				// splits it, two or three parts fill that many images, and any other count loads
				// the whole FilesNo string into image1 alone.
				if(list.get(position).get("FilesNo").equals("")){
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				}else{
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					str=ArrayUtils.convertStrToArray2(list.get(position).get("FilesNo"));
					if(str.length==2){
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
	
						// Each image URL is the imageServerUrl preference followed by one file
						// name, e.g. the prefix plus str[0].
						imageLoader.displayImage((String)SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ str[0], image1,
								OutRegisterListActivity.this.defaultDisplayImageOptions);
						imageLoader.displayImage((String)SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ str[1], image2,
								OutRegisterListActivity.this.defaultDisplayImageOptions);
					}else if(str.length==3){
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage((String)SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ str[0], image1,
								OutRegisterListActivity.this.defaultDisplayImageOptions);
						imageLoader.displayImage((String)SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ str[1], image2,
								OutRegisterListActivity.this.defaultDisplayImageOptions);
						imageLoader.displayImage((String)SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ str[2], image3,
								OutRegisterListActivity.this.defaultDisplayImageOptions);
					}else{
						imageLoader.displayImage((String)SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ list.get(position).get("FilesNo"), image1,
								OutRegisterListActivity.this.defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}
				
				// Each image opens ViewPagerActivity with the raw FilesNo string and which image
				// was tapped; the listeners are attached even when an image is hidden.
				image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
						.putExtra("urls", list.get(position).get("FilesNo"))
						.putExtra("img","image1"));
					}
				});
				image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
						.putExtra("urls", list.get(position).get("FilesNo"))
						.putExtra("img","image2"));
					}
				});
				image3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
						.putExtra("urls", list.get(position).get("FilesNo"))
						.putExtra("img","image3"));
					}
				});
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		// Fetches the first page of pageSize rows.
		atteoutlist(page, pageSize);
	}
	
	/**
	 * Sends a GET with method atteoutdel, the stored user id and key, and the record id; the
	 * server Message is shown as a toast, and JSON errors and request failures are ignored.
	 */
	public void atteoutdel(String id) {
		RequestParams params = new RequestParams();
		params.put("method", "atteoutdel");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get((String)SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String arg0) {
				MyLogger.showloge("==="+arg0+"");
			}
			@Override
			public void onSuccess(JSONObject arg0) {
				try {
					// Status "0" is treated as an invalid login: the login screen opens and the
					// app exits.
					if ("0".equals(arg0.getString("Status"))) {
						showToast(arg0.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						showToast(arg0.getString("Message"));
					}
				} catch (JSONException e) {}
			}
			@Override
			public void onFinish(String arg0) {}
			@Override
			public void onFailure(Throwable error) {}// 请求失败
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code rather than the request code, so results 1 and 2 both reload
		// from page 1 and any other code, such as RESULT_OK (-1) or RESULT_CANCELED (0), leaves
		// the list as it is.
		switch (resultCode) {// resultCode为回传的标记
		case 1:
			page = 1;
			// The footer is removed before it may be re-added, so it is never attached twice;
			// onFinish removes it again if sum is 10 or less.
			pullListView.removeFooterView(footer);
			if (list.size() <= 10 || sum > 10) {
				pullListView.addFooterView(footer);
			}
			// Cleared only after the footer check, which reads the old size.
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
			break;
		case 2:
			page = 1;
			pullListView.removeFooterView(footer);
			if (list.size() <= 10 || sum > 10) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Appends the fetched page to list and never clears it, so callers restarting at page 1 must
	 * clear first; CurrDay is always "my".
	 */
	public void atteoutlist(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "atteoutlist");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("CurrDay","my");
		
		
		HttpUtil.get((String)SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String arg0) {
				MyLogger.showloge("==="+arg0+"");
			}
			@Override
			public void onSuccess(JSONObject arg0) {
				JSONArray rootJson;
				try {
					if ("0".equals(arg0.getString("Status"))) {
						showToast(arg0.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						// sum holds the total count for all pages, which later decides the footer
						// and paging.
						sum = Integer.parseInt(arg0.getString("CountNum"));
						rootJson = arg0.getJSONArray("Data");
						for (int i = 0; i < rootJson.length(); i++) {
							list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
						}

					}
				} catch (JSONException e) {}
				// Runs even after a JSONException, so rows appended before the error are still
				// shown.
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFinish(String arg0) {
				// Example: sum 7 fits one page, so the footer goes; an empty list hides the list
				// and shows tips_image instead.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
				//没有数据时显示默认图片
				if(list.size() == 0){
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}else{
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(Throwable error) {pullListView.removeFooterView(footer);}// 请求失败
		});
	}
	
	/**
	 * Closes the screen.
	 */
	public void doBack(View view) {
		finish();
	}

	/**
	 * Required by the implemented interface; clicks routed here do nothing.
	 */
	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Toggles pull-to-refresh and loads further pages as the list scrolls.
	 */
	private class ListOnScrollListener implements OnScrollListener {

		// 只有列表在顶部时才允许下拉刷新
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			// arg1 is the first visible position, so pull-to-refresh is enabled only at the top; a
			// new refresh listener is set on every scroll event.
			if (arg1 == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		// 滚动到底部时加载下一页
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			switch (arg1) {
			case OnScrollListener.SCROLL_STATE_IDLE:

				// 最后一条可以看到并且总数超过一页时，加载下一页
				if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1 && sum>10) {
					page++;
					atteoutlist(page, pageSize);
				}
				// Example: with sum 23, the footer goes once list holds all 23 rows.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			}

		}

	}

	// 刷新
	private class TopOnRefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh() {
			// Sleeps one second on a background thread, then on the UI thread ends the refresh
			// animation and reloads from page 1.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// 延迟一秒后再刷新
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;

				}

				@Override
				protected void onPostExecute(final Void result) {
					// 这里更新UI
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();

					// Same reset as in onActivityResult: page 1, footer check on the old size,
					// clear, then fetch.
					page = 1;
					pullListView.removeFooterView(footer);
					if (list.size() <= 10 || sum > 10) {
						pullListView.addFooterView(footer);
					}
					list.clear();
					adapter.notifyDataSetChanged();
					atteoutlist(page, pageSize);

				}
			}.execute();
		}
	}

	/**
	 * Row taps do nothing; actions come from the per-view listeners set in getView.
	 */
	private class ListOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
		}

	}

}
