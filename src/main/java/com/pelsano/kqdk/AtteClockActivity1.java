/*
 * Shows an attendance clock-in screen with a live clock, the current address from the map location
 * service, and a list of the user's past sign records fetched from the server. onCreate starts
 * location updates through init. It then runs initData, which binds the views, builds the list
 * adapter, requests the records with attesignlist and starts a background thread that ticks once a
 * second. Location callbacks store the address and coordinates in static fields of DataApplication
 * and show the address, while the clock thread posts messages to mHandler, which updates the date
 * text on the main thread. A child activity that returns result code 1 makes the list clear and
 * reload, and location updates stop in onPause and restart in onResume.
 */
package com.pelsano.kqdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.DataApplication;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.utils.TimeUtils;
import com.pelsano.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the more button and the clock button, and as its own
 * listener for the location updates registered in init.
 */
public class AtteClockActivity1 extends TopActivity implements View.OnClickListener,AMapLocationListener {
	
	ListView listview;
	
	private View footer;
	/**
	 * Rows behind the adapter, each a map of strings keyed SignTime, Address, Remark, number, Pic,
	 * PicPath, Longitude and latitude; attesignlist fills it and onActivityResult empties it
	 * before a reload.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;// 定义适配器
	ImageView more,tips_image;
	Button attclock_btn;
	/**
	 * Message code that asks mHandler to refresh the clock text; onDestroy also uses it to drop
	 * pending ticks.
	 */
	private static final int msgKey1 = 1;// 获得当前系统时间
	TextView date, addr, week;
	
	//注册一个单例的高德地图定位服务对象
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Started at the end of initData and interrupted in onDestroy, which ends its loop.
	 */
	private TimeThread timeThread;
	SharedPreferences sharedPreferences;
	
	/**
	 * Used for the up-to-three photos in each row: the same placeholder drawable shows while
	 * loading, for an empty URI and on failure, and images are cached in memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo).showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.build();
	
	/**
	 * initData must run after setContentView because it looks up views from that layout; location
	 * is started first so a fix can arrive while the list loads.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atteclock1);
		SysApplication.getInstance().addActivity(this);
		init();
		initData();
	}
	
	/**
	 * 初始化定位
	 */
	private void init() {
		//获取定位管理对象
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		//每隔固定时间发起一次定位请求
		mLocationManagerProxy.setGpsEnable(false);
		// Asks for network-based ("lbs") fixes every 60000 ms (1000*60) with a minimum distance of
		// 15, GPS having been turned off just above; results arrive in
		// onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData("lbs", 1000*60, 15, this);
	}
	
	public void initData(){
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("考勤打卡");
		tips_image = (ImageView) findViewById(R.id.tips_image);
		more = (ImageView) findViewById(R.id.more);
		date = (TextView) findViewById(R.id.date);
		week = (TextView) findViewById(R.id.week);
		addr = (TextView) findViewById(R.id.addr);
		week.setText(TimeUtils.getDayOfWeek());
		// Loading footer shown while the record request runs; onFinish or onFailure removes it.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		listview = (ListView) findViewById(R.id.listview);
		listview.addFooterView(footer);
		attclock_btn = (Button) findViewById(R.id.attclock_btn);
		attclock_btn.setOnClickListener(this);
		// The two arrays pair the first four keys with TextViews by position; getView is
		// overridden to wire what SimpleAdapter cannot bind: the address click, the avatar and the
		// photos.
		adapter = new SimpleAdapter(this, list, R.layout.atteclock_item, 
				new String[] { "SignTime", "Address", "Remark","number"},
				new int[] { R.id.SignTime, R.id.Address, R.id.Remark,R.id.number }){
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						View superView = super.getView(position, convertView, parent);
						//详细地址
				        TextView Address = (TextView) superView.findViewById(R.id.Address);
				        // Longitude comes before latitude in dest, e.g. "116.39,39.90"; both
				        // values are final so the click listener below can capture them.
				        final String dest = list.get(position).get("Longitude").toString()+","+list.get(position).get("latitude").toString();
				        final String destName = list.get(position).get("Address").toString();
				        Address.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(AtteClockActivity1.this,ContentActivity.class);
								// Opens a map navigation page inside ContentActivity with the
								// row's coordinates as the destination and the URL-encoded address
								// as its name.
								String url = "http://m.amap.com/navi/?dest="
										+ dest
										+ "&destName="
										+ Uri.encode(destName)
										+ "&hideRouteIcon=1&key=YOUR_AMAP_KEY";
								intent.putExtra("url", url);
								intent.putExtra("title", "地图");
								intent.putExtra("type", 1);
								startActivity(intent);
							}
						});
				        
				        //缩略头像
				        ImageView pic = (ImageView) superView.findViewById(R.id.Pic);
				        // Every image URL is the imageServerUrl stored in "userinfo" preferences
				        // plus the row's relative path; Pic holds the small avatar.
				        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("Pic"), pic);
				        
				        //大图
				        ImageView image1 = (ImageView) superView.findViewById(R.id.image1);
				        ImageView image2 = (ImageView) superView.findViewById(R.id.image2);
				        ImageView image3 = (ImageView) superView.findViewById(R.id.image3);
				        // An empty PicPath hides all three photo views. Otherwise
				        // ArrayUtils.convertStrToArray2 splits it: two parts fill image1 and
				        // image2, three parts fill all three, and any other count loads the whole
				        // PicPath string into image1 alone. Each branch sets visibility on all
				        // three views because a reused convertView may keep the state of an
				        // earlier row.
				        if(list.get(position).get("PicPath").equals("")){
				        	image1.setVisibility(View.GONE);
							image2.setVisibility(View.GONE);
							image3.setVisibility(View.GONE);
				        }else{
				        	image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.VISIBLE);
							image3.setVisibility(View.VISIBLE);
				        	String[] str = ArrayUtils.convertStrToArray2(list.get(position).get("PicPath"));
				        	if(str.length==2){
					        	image1.setVisibility(View.VISIBLE);
								image2.setVisibility(View.VISIBLE);
								image3.setVisibility(View.GONE);
					        	imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[0], image1, defaultDisplayImageOptions);
					        	imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[1], image2, defaultDisplayImageOptions);
					        }else if(str.length==3){
					        	image1.setVisibility(View.VISIBLE);
								image2.setVisibility(View.VISIBLE);
								image3.setVisibility(View.VISIBLE);
					        	imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[0], image1, defaultDisplayImageOptions);
					        	imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[1], image2, defaultDisplayImageOptions);
					        	imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[2], image3, defaultDisplayImageOptions);
					        }else{
					        	imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("PicPath"), image1, defaultDisplayImageOptions);
								image1.setVisibility(View.VISIBLE);
						        image2.setVisibility(View.GONE);
						        image3.setVisibility(View.GONE);
					        }
				        }
				        // Each photo opens ViewPagerActivity with the row's full PicPath string
				        // and the name of the view that was tapped.
				        image1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("PicPath")).putExtra("img", "image1"));
							}
						});
				        image2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("PicPath")).putExtra("img", "image2"));
							}
						});
				        image3.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("PicPath")).putExtra("img", "image3"));
							}
						});
				        return superView;
					}
		};
		listview.setAdapter(adapter);
		more.setOnClickListener(this);
		// The record request starts before the clock thread, so the date text stays unchanged
		// until the first tick one second later.
		attesignlist();
		timeThread = new TimeThread();
		timeThread.start();
	}
	
	public void doBack(View v){// 返回
		finish();
	}
	
	/**
	 * 考勤签到记录
	 */
	public void attesignlist(){
		// Sends the method name, the user id and key read from "userinfo" preferences (empty
		// strings if absent), and typeVer 1.
		RequestParams params = new RequestParams();
		params.put("method", "attesignlist");
		params.put("userid", sharedPreferences.getString("UserId",""));
		params.put("Key", sharedPreferences.getString("Key",""));
		params.put("typeVer", "1");
		// The base address comes from the networkAddr preference.
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr") , params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Status "0" means failure and its Message is shown as a toast; any other
					// Status parses Data. Records are appended, so callers clear list first to
					// avoid duplicates, and number is the 1-based index, e.g. the third record
					// gets "3".
					if(!"0".equals(json.getString("Status"))){
						JSONArray rootJson = json.getJSONArray("Data");
						for (int i=0;i<rootJson.length();i++){
							Map<String,String> map = new HashMap<String,String>();
							map.put("number", ""+(i+1));
							map.put("Address",rootJson.getJSONObject(i).getString("Address"));
							map.put("SignTime",rootJson.getJSONObject(i).getString("SignTime"));
							map.put("Remark",rootJson.getJSONObject(i).getString("Remark"));
							map.put("Pic",rootJson.getJSONObject(i).getString("Pic"));
							map.put("PicPath",rootJson.getJSONObject(i).getString("PicPath"));
							map.put("Longitude",rootJson.getJSONObject(i).getString("Longitude"));
							map.put("latitude",rootJson.getJSONObject(i).getString("latitude"));
							list.add(map);
						}
						adapter.notifyDataSetChanged();
					}else{
						showToast(json.getString("Message"));
					}
				} catch (JSONException e) {
					
				}
			}
			
			@Override
			public void onFinish(String url) {
				// Runs after the response is handled; with no rows, the tips image replaces the
				// list.
				listview.removeFooterView(footer);
				if (list.size() == 0) {
					tips_image.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					tips_image.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// On failure only the footer is removed and the list and tips image keep their
				// visibility.
				listview.removeFooterView(footer);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any child that returns 1 reloads the list;
		// the clear is needed because attesignlist appends.
		switch (resultCode) {
		case 1:
			list.clear();
			attesignlist();
			break;	

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sleeps one second, then posts a fresh msgKey1 message; an interrupt from onDestroy breaks
	 * the loop and ends the thread.
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {
			do {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = msgKey1;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			} while (true);
		}
	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs where the date TextView
	 * may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case msgKey1:
				long sysTime = System.currentTimeMillis();
				CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", sysTime);
				date.setText( sysTimeStr);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// clockin and out only warn when no address has been found; more opens
		// TitleRightActivity1; attclock_btn opens ClockInActivity with request code 1, whose
		// result comes back through onActivityResult.
		switch (v.getId()) {
		case R.id.clockin:
			if(DataApplication.addrStr==null){
				showToast("未获取到当前位置");
			}
			break;
		case R.id.out:
			if(DataApplication.addrStr==null){
				showToast("未获取到当前位置");
			}
			break;
		case R.id.more:
			startActivity(new Intent(AtteClockActivity1.this,TitleRightActivity1.class));
			break;
		case R.id.attclock_btn:
			Intent intent = new Intent(AtteClockActivity1.this,ClockInActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * The android.location callbacks are empty; only the AMapLocation overload does any work.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Updates only on error code 0; the static DataApplication fields hold the last good fix,
		// and onClick checks addrStr for null.
		if (amapLocation != null	&& amapLocation.getAMapException().getErrorCode() == 0) {
			DataApplication.addrStr = amapLocation.getAddress();
			DataApplication.lat = amapLocation.getLatitude();
			DataApplication.lon = amapLocation.getLongitude();
			addr.setText(DataApplication.addrStr);
		}
	}
	
	@Override
	protected void onPause() {
		// Stops and destroys the proxy and nulls it so onResume knows to rebuild it through init.
		super.onPause();
		//移除定位请求
		mLocationManagerProxy.removeUpdates(this);
		//销毁定位对象
		mLocationManagerProxy.destroy();
		mLocationManagerProxy = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after onCreate finds the proxy already set and skips init.
		if (mLocationManagerProxy == null) {
			init();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt ends the thread's sleep loop, and removeMessages drops ticks already
		// queued so none reach the date view afterwards.
		if (timeThread != null) {
			timeThread.interrupt();
		}
		mHandler.removeMessages(msgKey1);
	}
}
