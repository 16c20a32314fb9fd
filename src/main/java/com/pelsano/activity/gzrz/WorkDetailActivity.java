/*
 * Loads one work log entry from the server and shows it. onCreate sets the layout and calls
 * initData. initData binds the views, starts the RepoView request with the "RepoId" intent extra,
 * and builds the attachment list adapter over filelist. The HTTP callback fills the text fields
 * and picks badge images from RepoClassNo and AuditState. It also shows up to three pictures from
 * FilesNo and appends FileData rows to filelist before refreshing the adapter. Tapping a picture
 * or an attachment row opens another activity, and a Status of "0" sends the user to login and
 * exits the application.
 */
package com.pelsano.activity.gzrz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作日志详情
 *
 */
public class WorkDetailActivity extends TopActivity{
	/**
	 * The "userinfo" preferences store. RepoView reads UserId and Key from it, so initData must
	 * assign it before the request is built.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Attachment rows shared by the adapter and the item click listener, which both look rows up
	 * by list position and read them by key (FileType, FilesName, FilesPath).
	 */
	private List<Map<String,String>> filelist=null;
	private SimpleAdapter  adapter1;
	TextView EditUserName,Time,JobContent,InformUserName,AuditUserName,AuditMsg;
	ImageView Pic,image1,image2,image3,img,against;
	LinearLayout fileLinearLayout;
	ListView  fileListview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	public void initData(){
		// A new empty list on each initData call, so rows come only from the current response.
		filelist=new ArrayList<Map<String,String>>();
		sharedPreferences = getSharedPreferences("userinfo",Activity.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("日志详情");
		
		fileLinearLayout=(LinearLayout)findViewById(R.id.fileLinearLayout);
		
		EditUserName=(TextView) findViewById(R.id.EditUserName);
		Time=(TextView) findViewById(R.id.Time);
		JobContent=(TextView) findViewById(R.id.JobContent);
		InformUserName=(TextView) findViewById(R.id.InformUserName);
		AuditUserName=(TextView) findViewById(R.id.AuditUserName);
		AuditMsg=(TextView) findViewById(R.id.AuditMsg);
		Pic=(ImageView) findViewById(R.id.Pic);
		img=(ImageView) findViewById(R.id.img);
		against=(ImageView) findViewById(R.id.against);
		image1=(ImageView) findViewById(R.id.image1);
		image2=(ImageView) findViewById(R.id.image2);
		image3=(ImageView) findViewById(R.id.image3);
		// Starts the asynchronous request. The views it fills are bound just above, which is why
		// this call comes after them.
		RepoView(getIntent().getStringExtra("RepoId"));
		
		fileListview=(ListView) findViewById(R.id.fileListview);
		// FilesName is bound as text. FileType holds an image path, so getView lets the default
		// binding run and then loads that path, prefixed with the imageServerUrl preference, into
		// the row's icon.
		adapter1 = new SimpleAdapter(this,filelist,R.layout.task_detail_item1,new String[]{"FileType","FilesName"},new int[]{R.id.FileType,R.id.FilesName}){
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageView image = (ImageView) v.findViewById(R.id.FileType);  
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+filelist.get(position).get("FileType").toString(), image);
				return v;
			}
			};
		fileListview.setAdapter(adapter1);
		fileListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the attachment's FilesPath in ContentActivity, with the file name as the
				// title and type 0.
				startActivity(new Intent(WorkDetailActivity.this,ContentActivity.class).putExtra("title", filelist.get(position).get("FilesName"))
						.putExtra("url", filelist.get(position).get("FilesPath")).putExtra("type", 0));
			}
		});
		
	}
	
	 /**
	  * Options for the three picture slots: the same placeholder is shown while loading, for an
	  * empty URI and on failure, and results are cached in memory and on disc.
	  */
	 DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.go_out_photo) //在载入时的显示图片。
	 .showImageForEmptyUri(R.drawable.go_out_photo) //当uri为空的时候的,显示的图片
	.showImageOnFail(R.drawable.go_out_photo) //在图片不能够加载的时候
	.cacheInMemory(true) //缓存在内存
	.cacheOnDisc(true) //缓存在sdcard
	.considerExifParams(true) //如果图片方向不正确方向不正确设置为True
	.build();
	
	/**
	 * 查看日志
	 */
	public void RepoView(String RepoId){
		RequestParams params = new RequestParams();
		// Query parameters: the method name, the stored user id and key, and the log id.
		params.put("method", "RepoView");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("RepoId", RepoId);
		// The base URL comes from the networkAddr preference and the parameters above are sent
		// with it.
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){   
		@Override
		public void onStart(String url) {
			MyLogger.showloge("==="+url);
			// The progress dialog opened here is closed in onFinish or in onFailure.
			showProgressDialog();
		}
		
		@Override
		public void onSuccess(JSONObject response) {			
			try {
				KitLog.e(response);
				// A Status of "0" is handled as a rejected session: the server's message is shown,
				// the login screen is started and the application exits.
				if("0".equals(response.getString("Status"))){
					showToast(response.getString("Message"));
					startActivity(new Intent(getApplicationContext(),LoginActivity.class));
					SysApplication.getInstance().exit();
				}else{
					JSONArray array = response.getJSONArray("Data");
					// Only the first entry of Data is shown. An empty array throws JSONException,
					// caught below, and the user is told loading failed.
					final JSONObject object=array.getJSONObject(0);
					
					// The main picture is loaded without defaultDisplayImageOptions.
					imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+object.getString("Pic"),Pic); 
					EditUserName.setText(object.getString("EditUserName"));
					// Start and end dates are joined with " - " into a single line.
					Time.setText(object.getString("StartDate")+" - "+object.getString("EndDate"));
					JobContent.setText(object.getString("JobContent"));
					InformUserName.setText(object.getString("InformUserName"));
					AuditUserName.setText(object.getString("AuditUserName"));
					AuditMsg.setText(object.getString("AuditMsg"));
					
					// RepoClassNo values 0 to 4 each choose a badge drawable. Any other number
					// leaves the image set in the layout.
					switch (Integer.parseInt(object.getString("RepoClassNo"))) {
					case 0:
						img.setImageResource(R.drawable.work_day_buoy);
						break;
					case 1:
						img.setImageResource(R.drawable.work_weeks_buoy);
						break;
					case 2:
						img.setImageResource(R.drawable.work_month_buoy);
						break;
					case 3:
						img.setImageResource(R.drawable.work_season_buoy);
						break;
					case 4:
						img.setImageResource(R.drawable.work_years_buoy);
						break;
					default:
						break;
					}
					
					// AuditState 0 and unknown values hide the marker. 1 shows it with the
					// layout's drawable, and -1 shows it switched to the not-passed drawable.
					switch (Integer.parseInt(object.getString("AuditState"))) {
					case 0://未审阅
						against.setVisibility(View.GONE);
						break;
				    case 1://已审阅
				    	against.setVisibility(View.VISIBLE);
						break;
					case -1://未通过
						against.setVisibility(View.VISIBLE);
						against.setImageResource(R.drawable.work_no_through);
						break;
					default:
						against.setVisibility(View.GONE);
						break;
					}
					
					// An empty FilesNo means there are no pictures, so all three slots are hidden.
					if(object.getString("FilesNo").equals("")){
						image1.setVisibility(View.GONE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}else{
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						// How many paths the split yields decides which slots are used. For
						// example, two paths fill image1 and image2 and hide image3.
						final String[] imageUrls=ArrayUtils.convertStrToArray2(object.getString("FilesNo"));
						if(imageUrls.length==2){
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.VISIBLE);
							image3.setVisibility(View.GONE);
							imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+imageUrls[0],image1,defaultDisplayImageOptions); 
							imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+imageUrls[1],image2,defaultDisplayImageOptions); 
						}else if(imageUrls.length==3){
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.VISIBLE);
							image3.setVisibility(View.VISIBLE);
							imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+imageUrls[0],image1,defaultDisplayImageOptions); 
							imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+imageUrls[1],image2,defaultDisplayImageOptions); 
							imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+imageUrls[2],image3,defaultDisplayImageOptions); 
						}else{
							imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+object.getString("FilesNo"),image1,defaultDisplayImageOptions); 
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.GONE);
							image3.setVisibility(View.GONE);
						}
					}
					
					// Each slot opens ViewPagerActivity with the full FilesNo string and the name
					// of the tapped slot, so the pager gets every picture path plus the slot that
					// was tapped.
					image1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls",object.getString("FilesNo")).putExtra("img", "image1"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					image2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls",object.getString("FilesNo")).putExtra("img", "image2"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					image3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls",object.getString("FilesNo")).putExtra("img", "image3"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					// getJSONArray throws if FileData is absent. The fields set above stay filled
					// and the catch below shows the failure toast.
					JSONArray fileArray=object.getJSONArray("FileData");
					if(fileArray.length()!=0){
						for (int j = 0; j < fileArray.length(); j++) {
							filelist.add(JsonUtil.jsonObj2Map(fileArray.getJSONObject(j)));
						}
						// The adapter is told once after every row has been appended.
						adapter1.notifyDataSetChanged();
					}else{
						// With no attachments, the whole attachment section is hidden instead of
						// showing an empty list.
						fileLinearLayout.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				// Any missing key or wrongly typed value in the response ends here, after whatever
				// fields were already set.
				e.printStackTrace();
				showToast("数据加载失败");
			}
		}
		 
		 @Override
		 public void onFinish(String url) {
			// Runs when the request finishes and closes the dialog opened in onStart.
			removeProgressDialog();
		}
		 
		 @Override
		 public void onFailure(Throwable error) {
			removeProgressDialog();
		}			   
	 }); 
    }
	
	
	@Override
	public void doBack(View v) {
		// The header back action just closes this screen.
		finish();
	}

}
