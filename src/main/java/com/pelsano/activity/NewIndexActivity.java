/*
 * Home screen with a banner slider, a grid of application shortcuts stored in a local database,
 * and pull-to-refresh. onCreate builds the views; initData reads the "userinfo" preferences and
 * requests contacts; then banners load, an update check runs and the IM connection opens. Each
 * onResume shows the grid from the database, then allApp rewrites the database from the server
 * list and rebuilds the grid. The home button and a finished pull-down both post message 1, which
 * reloads banners and apps. Requests send the stored UserId and Key to networkAddr, and Status "0"
 * sends the user back to login and exits.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.adapter.NewGridAdapter;
import com.pelsano.database.DataBaseService;
import com.pelsano.rong.Friend;
import com.pelsano.sliding.AbSlidingPlayView;
import com.pelsano.utils.MyLogger;
import com.pelsano.utils.UpdateController;
import com.pelsano.view.PullDownElasticImp;
import com.pelsano.view.PullDownScrollView;
import com.pelsano.view.PullListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewIndexActivity extends TopActivity implements View.OnClickListener,PullDownScrollView.RefreshListener,AdapterView.OnItemLongClickListener{
	
	ImageView home_btn;
	PullListView listview;
	private GridView index_grid;
	private NewGridAdapter gridAdapter;
	LinearLayout layout;
	View mainView;
	private PullDownScrollView mPullDownScrollView;
	DataBaseService service;
	SharedPreferences sharedPreferences;
	AbSlidingPlayView mSlidingPlayView=null;
	private boolean isShowDelete=false;
	List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Every banner image uses these options: the banner drawable is shown while loading, for an
	 * empty URL and on failure, and loaded images are cached in memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.banner)
	.showImageForEmptyUri(R.drawable.banner)
	.showImageOnFail(R.drawable.banner)
	.cacheInMemory(true)//内存缓存
	.cacheOnDisc(true)//硬盘缓存
	.considerExifParams(true)
	.build();

	private LocationManagerProxy mLocationManagerProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_index);
		service=new DataBaseService(this);
		SysApplication.getInstance().addActivity(this);
		mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);//广告位
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.CENTER);
		mPullDownScrollView=(PullDownScrollView) this.findViewById(R.id.refresh_root);//主布局页面
		mPullDownScrollView.setRefreshListener(this);
		layout=(LinearLayout) this.findViewById(R.id.layout);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		home_btn=(ImageView) this.findViewById(R.id.home_btn);
		home_btn.setOnClickListener(this);
		// Tapping the background leaves the delete mode that a long press on the grid turned on.
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gridAdapter.setIsShowDelete(false);//隐藏删除图标
			}
		});
		// initData must run before connect below, because it assigns sharedPreferences, which
		// connect reads for the token; it also assigns index_grid, which onResume uses.
		initData();
		FocusPic();
		new UpdateController(this).checkUpdateInfo(false);
		// With no stored token, an empty string is passed to the IM connection.
		connect(sharedPreferences.getString("token", ""));
		
		
	}
	
	/***获取地址***/
	private void init() {
		// Requests network-based updates with GPS off, at most every 60 seconds (60 * 1000 ms) or
		// every 15 metres. Each good fix posts an attendance sign-in with longitude, latitude and
		// address as strings.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, new AMapLocationListener() {
					
					@Override
					public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
					}
					
					@Override
					public void onProviderEnabled(String arg0) {
						
					}
					
					@Override
					public void onProviderDisabled(String arg0) {
						
					}
					
					@Override
					public void onLocationChanged(Location arg0) {
						
					}
				
					
					@Override
					public void onLocationChanged(AMapLocation amapLocation) {
						// A null location or a non-zero error code is ignored, so a failed fix
						// sends no sign-in.
						if(amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0){

							MyLogger.showloge("地址："+amapLocation.getAddress());
							attesign(amapLocation.getLongitude()+"",amapLocation.getLatitude()+"",amapLocation.getAddress());
							
						}		
					}
				});
	}
	
	@Override
	protected void onResume() {
		
		
		// The grid is first rebuilt from the local database, so cached shortcuts show while allApp
		// waits for the server and then replaces them.
		gridAdapter =new NewGridAdapter(this,service.getAllApp());
		index_grid.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		allApp();
		// Message 2 only clears list and runs the update check, so banners are not reloaded on
		// resume.
		handler.sendEmptyMessage(2);
		
		super.onResume();
	}
	public void initData(){
		
		// This is the same "userinfo" file that NetWorkSetActivity writes the server addresses
		// into.
		sharedPreferences = getSharedPreferences("userinfo", 0);
		// The contact request starts before the grid is set up, and its reply arrives later on the
		// response handler.
		PhoneBook();//通讯录信息	
		TextView head_title		=	(TextView) this.findViewById(R.id.head_title);
		head_title.setText(sharedPreferences.getString("SiteName", "猫扑云OA"));
		index_grid=(GridView) this.findViewById(R.id.index_grid);
		// A fully transparent colour drawable removes the default highlight when a grid item is
		// pressed.
		index_grid.setSelector(new ColorDrawable(0)); //取消GridView中Item选中时的默认背景
		gridAdapter =new NewGridAdapter(this,service.getAllApp());
		index_grid.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		index_grid.setOnItemLongClickListener(this);
		
	}
	/**
	 * 用 Token 连接融云服务器，结果只写入日志。
	 * 
	 * @param token    从服务端获取的用户身份令牌（Token）。
	 */

	public void connect(String token){
			// Each outcome is only logged under the LoginActivity tag; nothing on screen changes.
			RongIM.connect(token, new RongIMClient.ConnectCallback(){

			    @Override
			    public void onTokenIncorrect() {

			        Log.e("LoginActivity","--onTokenIncorrect");
			    }

			    @Override
			    public void onSuccess(String userid) {

                    Log.e("LoginActivity","--onSuccess" + userid);

			    }

			    @Override
			    public void onError(RongIMClient.ErrorCode errorCode) {

			        Log.e("LoginActivity","--onError" + errorCode);
			    }
			});
	}
	
	/**
	 * 获取通讯录
	 */
	public void PhoneBook(){
		   RequestParams params = new RequestParams();
		   params.put("method","PhoneBook");
		   params.put("UserId",sharedPreferences.getString("UserId", ""));
		   params.put("Key",sharedPreferences.getString("Key", ""));
		   params.put("QueryStr","");
		// networkAddr is the base address plus the R.string.Addr suffix saved by
		// NetWorkSetActivity.
		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(), "userinfo", "networkAddr"), params,new JsonHttpResponseHandler(){
            @Override
            public void onStart(String url) {
            	// The progress dialog stays up for the whole request and is removed in onFinish.
            	showProgressDialog();
            	MyLogger.showloge("===" + url);
            }
            @Override
            public void onSuccess(JSONObject response) {
               try {
            	   // Status "0" ends the session: the message is shown, LoginActivity is started,
            	   // and SysApplication.exit is called.
            	   if("0".equals(response.getString("Status"))){
                	   showToast(response.getString("Message"));
                	   NewIndexActivity.this.startActivity(new Intent(NewIndexActivity.this.getApplicationContext(), LoginActivity.class));
                   	  SysApplication.getInstance().exit();
                   	 
                   }
            	  
                   JSONArray rootJson = response.getJSONArray("Data");
                   for(int i=0;i<rootJson.length();i++){
                   
                   Friend frr=new Friend(rootJson.getJSONObject(i).getString("imUserId"), rootJson.getJSONObject(i).getString("RealName"), SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl")+rootJson.getJSONObject(i).getString("Pic"));
                   // Entries are appended to the shared static list, which is not cleared here.
                   DataApplication.userIdList.add(frr);//通讯录
                   
                   
                   }
               } catch (Exception e) {
                   // A missing field or parse error stops the loop, and contacts added before it
                   // remain.
                   Log.e("NewIndexActivity", "PhoneBook", e);
               }
            }
            @Override
            public void onFinish(String url) {
                removeProgressDialog();
            }


        });
		
		
		
	}
	
	
	 /**
	 * 获取广告
	 */
	public void FocusPic(){
		 	   RequestParams params = new RequestParams();
		       params.put("method","FocusPic");
		       params.put("UserId",sharedPreferences.getString("UserId", ""));
		       params.put("Key",sharedPreferences.getString("Key", ""));
		    HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(), "userinfo", "networkAddr"), params,new JsonHttpResponseHandler(){
		            @Override
		            public void onStart(String url) {
		                System.out.println("==="+url);
		            }
		            @Override
		            public void onSuccess(JSONObject response) {
		               try {
		            	   if("0".equals(response.getString("Status"))){
		                	   showToast(response.getString("Message"));
		                	   removeProgressDialog();
		                   	NewIndexActivity.this.startActivity(new Intent(NewIndexActivity.this, LoginActivity.class));
		                   	SysApplication.getInstance().exit();
		                   }
		                   JSONArray rootJson = response.getJSONArray("Data");
		                   for(int i=0;i<rootJson.length();i++){
		                       // Each Data entry becomes one slide, inflated with the inherited
		                       // mInflater and loaded with the inherited imageLoader.
		                       View view = mInflater.inflate(R.layout.play_view_item, null);
		                       ImageView mPlayImage = (ImageView) view.findViewById(R.id.mPlayImage);
		                       // The image URL is the stored imageServerUrl followed by the
		                       // entry's mobilePic path.
		                       imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+rootJson.getJSONObject(i).getString("mobilePic"), mPlayImage,defaultDisplayImageOptions);
		                       mSlidingPlayView.addView(view);
		                   }
		                   // Play starts only after all slides are added. A JSONException skips
		                   // this, so slides added so far stay stopped.
		                   mSlidingPlayView.startPlay();
		               } catch (JSONException e) {
		               }
		            }
		        });
	}
	/**
	 * 所有应用
	 */
	public void allApp(){
		   RequestParams params = new RequestParams();
		   params.put("method","Application");
		   params.put("UserId",sharedPreferences.getString("UserId", ""));
		   params.put("Key",sharedPreferences.getString("Key", ""));
		   params.put("typeVer","1");
		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(), "userinfo", "networkAddr"), params,new JsonHttpResponseHandler(){
            @Override
            public void onStart(String url) {
            	MyLogger.showloge("===" + url);
            }
            @Override
            public void onSuccess(JSONObject response) {
               try {
            	   if("0".equals(response.getString("Status"))){
                	   showToast(response.getString("Message"));
                	   removeProgressDialog();
                   	NewIndexActivity.this.startActivity(new Intent(NewIndexActivity.this, LoginActivity.class));
                   	SysApplication.getInstance().exit();
                   }else{
                	   JSONArray array=response.getJSONArray("Data");
                	   // The raw server list is kept in DataApplication.array.
                	   DataApplication.array=array;
                	   // When getAllApp1 returns no rows, both tables are filled for the first
                	   // time.
                	   if(service.getAllApp1().size()==0){
                		   for(int i=0;i<array.length();i++){
           	        	  // An entry goes through insertAllApp only if IsDefault and IsEnable both
           	        	  // differ from "0".
           	        	  if(("0".equals(array.getJSONObject(i).getString("IsDefault").toString())) || ("0".equals(array.getJSONObject(i).getString("IsEnable").toString()))){
           	        		 
           	        	  }else{
           	        		service.insertAllApp(array.getJSONObject(i).getString("AppName"),array.getJSONObject(i).getString("AppEn"),array.getJSONObject(i).getString("Num"),array.getJSONObject(i).getString("Orders"),SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+array.getJSONObject(i).getString("AppIco"),array.getJSONObject(i).getString("IsDefault"),array.getJSONObject(i).getString("IsEnable"),"1");
           	        		  
           	        	  }
           	        	  
           	        	  // Every entry, disabled ones included, goes through insertAllApps with
           	        	  // IsDefault set to "1".
           	        	  service.insertAllApps(array.getJSONObject(i).getString("AppName"),array.getJSONObject(i).getString("AppEn"),array.getJSONObject(i).getString("Num"),array.getJSONObject(i).getString("Orders"),SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+array.getJSONObject(i).getString("AppIco"),"1",array.getJSONObject(i).getString("IsEnable"),"1");
           	         
           	          }
                	   }else if(array.length()>=service.getAllApp1().size()){
                		   // The current grid is copied before both deletes, so the user's earlier
                		   // choices can be restored from it.
                		   List<Map<String,Object>> alist=service.getAllApp();
                		   service.deleteAllApp();
                		   service.deleteAllApps();
                		   for(int i=0;i<array.length();i++){
                			   
             	        	  // A default, enabled entry is kept only if its AppEn was in the
             	        	  // copied grid, and it is inserted once for each copied row that
             	        	  // matches.
             	        	  if(!("0".equals(array.getJSONObject(i).getString("IsDefault").toString())) && !("0".equals(array.getJSONObject(i).getString("IsEnable").toString()))){
             	        		  for(int j=0;j<alist.size();j++){
                			   
             	        			  if((alist.get(j).get("AppEn").toString()).equals(array.getJSONObject(i).getString("AppEn").toString())){
             	        			  service.insertAllApp(array.getJSONObject(i).getString("AppName"),array.getJSONObject(i).getString("AppEn"),array.getJSONObject(i).getString("Num"),array.getJSONObject(i).getString("Orders"),SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+array.getJSONObject(i).getString("AppIco"),array.getJSONObject(i).getString("IsDefault"),array.getJSONObject(i).getString("IsEnable"),"1");
             	        			  }
                			   
             	        		  }
             	        		 
             	        	  }else{
             	        	  
             	        		  // Other entries come back only when their AppEn is in the stored
             	        		  // "AppEns" string set, written with IsDefault "1". If no set is
             	        		  // stored, they are dropped.
             	        		  if(sharedPreferences.getStringSet("AppEns", null)!=null){
             	        			 Set<String> set= sharedPreferences.getStringSet("AppEns",null);
             		        		 if(set.contains(array.getJSONObject(i).getString("AppEn"))){
             		        			 
             					     service.insertAllApp(array.getJSONObject(i).getString("AppName"),array.getJSONObject(i).getString("AppEn"),array.getJSONObject(i).getString("Num"),array.getJSONObject(i).getString("Orders"),SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+array.getJSONObject(i).getString("AppIco"),"1",array.getJSONObject(i).getString("IsEnable"),"1");
             	        		 }
             	        	 }
             	       }
               	        	  
             	        	  
             	        	 // In a rebuild, insertAllApps gets enabled entries only, while the
             	        	 // first fill also stores disabled ones.
             	        	 if(!("0".equals(array.getJSONObject(i).getString("IsEnable").toString()))){
          	        		  service.insertAllApps(array.getJSONObject(i).getString("AppName"),array.getJSONObject(i).getString("AppEn"),array.getJSONObject(i).getString("Num"),array.getJSONObject(i).getString("Orders"),SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+array.getJSONObject(i).getString("AppIco"),"1",array.getJSONObject(i).getString("IsEnable"),"1");
          	         
          	        	  }}
                	   }
                	   // After every branch, including the one that changed nothing, the "addApp"
                	   // shortcut is added with Orders "100" and an empty icon if the grid lacks
                	   // it.
                	   if(!hasAddApp(service.getAllApp())){
                	   service.insertAllApp("添加应用", "addApp","0", "100", "", "1", "1","1");
                	   }
                	   // A new adapter is built because the grid data come from a fresh getAllApp
                	   // query.
                	   gridAdapter =new NewGridAdapter(NewIndexActivity.this,service.getAllApp());
           	      	   index_grid.setAdapter(gridAdapter);
           	      	   gridAdapter.notifyDataSetChanged();
                   }
               } catch (Exception e) {
                   Log.e("NewIndexActivity", "allApp", e);
                   showToast("应用列表加载失败");
                   // On any error the grid still shows what the database holds, even if the tables
                   // were partly rewritten.
                   gridAdapter =new NewGridAdapter(NewIndexActivity.this,service.getAllApp());
                   index_grid.setAdapter(gridAdapter);
                   gridAdapter.notifyDataSetChanged();
                   
               }
            }
			@Override
			public void onFinish(String url) {
				
			}
			@Override
			public void onFailure(Throwable error) {
				
			}
        });
	}
	
	
	private boolean hasAddApp(List<Map<String,Object>> apps){
		for(Map<String,Object> app:apps){
			// String.valueOf turns a missing AppEn into "null", so such rows don't match and don't
			// throw.
			if("addApp".equals(String.valueOf(app.get("AppEn")))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 消息数量
	 */
	public void NewNum(){
		   // On any successful reply, only the grid is rebuilt from the database; no field besides
		   // Status is read.
		   RequestParams params = new RequestParams();
		   params.put("method","NewNum");
		   params.put("UserId",sharedPreferences.getString("UserId", ""));
		   params.put("Key",sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(), "userinfo", "networkAddr"), params,new JsonHttpResponseHandler(){
            @Override
            public void onStart(String url) {
            	MyLogger.showloge("===" + url);
            }
            @Override
            public void onSuccess(JSONObject response) {
               try {
            	   if("0".equals(response.getString("Status"))){
                	   showToast(response.getString("Message"));
                	   removeProgressDialog();
                   	NewIndexActivity.this.startActivity(new Intent(NewIndexActivity.this, LoginActivity.class));
                   	SysApplication.getInstance().exit();
                   }
            	   gridAdapter =new NewGridAdapter(NewIndexActivity.this,service.getAllApp());
     	      	   index_grid.setAdapter(gridAdapter);
     	      	   gridAdapter.notifyDataSetChanged();
               } catch (Exception e) {
                   
               }
            }
			@Override
			public void onFinish(String url) {
				
			}
			@Override
			public void onFailure(Throwable error) {
				// A failed request shows a weak-network toast.
				showToast("您的网络不给力呀");
			}
        });
	}
	
	public void doBack(View view){
		finish();
	}

	@Override
	public void onClick(View arg0) {
		// home_btn is the only view registered with this listener, and a click triggers a full
		// reload through message 1.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Created with no looper argument while the activity is built, so both messages are handled on
	 * the UI thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list.clear();
			
				// Old slides are stopped and removed before FocusPic adds new ones; without this
				// the slider would hold both sets.
				if(mSlidingPlayView.getChildCount()!=0){
					mSlidingPlayView.stopPlay();
					mSlidingPlayView.removeAllViews();
				}
				allApp();//应用菜单
				FocusPic();//广告
				UpdateController ucl=new UpdateController(NewIndexActivity.this);
				ucl.checkUpdateInfo(false);//检查版本更新
				
				break;
			case 2:
				list.clear();

				UpdateController uc=new UpdateController(NewIndexActivity.this);
				uc.checkUpdateInfo(false);//检查版本更新
				
				
				break;

			default:
				break;
			}
			
		}
				
	};

	@Override
	public void onRefresh() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The two-second sleep only keeps the refresh indicator visible; the real
					// reload starts afterwards through message 1.
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The header shows the finish time in the device's locale format.
				mPullDownScrollView.finishRefresh("最近更新:"
						+ new Date().toLocaleString());
				
				handler.sendEmptyMessage(1);
			}

		}.execute();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		gridAdapter.setIsShowDelete(true);
		// Returning true consumes the long press, so no normal item click follows it.
		return true;
	}
	
	
	/**考勤签到
	 * @param lon
	 * @param lat
	 * @param addr
	 */
	public void attesign(String lon,String lat,String addr){
		   RequestParams params = new RequestParams();
		   params.put("Remark","");
		   params.put("Longitude", lon);
		   params.put("latitude", lat);
		   params.put("SignAddr", addr);
		    // The query string is added directly to networkAddr with no separator, so the stored
		    // address must already end where parameters can follow. The location fields go in the
		    // POST body.
		    String surl=SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr")+
		    		"method=attesign&userid="+SharedPreferecesUtil.getString(this, "userinfo", "UserId")+"&key="+
		    		SharedPreferecesUtil.getString(this, "userinfo", "Key")+"&typeVer="+1;
		    HttpUtil.post(surl, params,new JsonHttpResponseHandler(){
	            @Override
	            public void onStart(String url) {
	                MyLogger.showloge("===" + url);
	            }
	            @Override
	            public void onSuccess(JSONObject response) {
	               try {
	               	   MyLogger.showloge("===提交成功===");
	                   // Both Status branches are empty, so the reply produces only the log line
	                   // above.
	                   if("0".equals(response.getString("Status"))){
	                	   
	                   }else{
	                	   
	                   }
	                   
	               } catch (JSONException e) {
	                   
	               }
	            }
	            @Override
				public void onFinish(String url) {
					
				}
				@Override
				public void onFailure(Throwable error) {
					
				}
	        });
		
	}
}
