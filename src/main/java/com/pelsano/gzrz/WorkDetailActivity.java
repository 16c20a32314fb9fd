/*
 * Shows the details of one work log fetched from the server. onCreate inflates the layout and
 * calls initData, which binds the views, starts the RepoView request for the intent's RepoId and
 * builds the attachment list adapter over filelist. The request runs asynchronously. Its success
 * handler fills the text fields, picks the period and audit badges, shows up to three photos from
 * FilesNo, and appends FileData entries to filelist before refreshing the adapter. Tapping a photo
 * opens ViewPagerActivity, and tapping an attachment row opens ContentActivity.
 */
package com.pelsano.gzrz;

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
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetailActivity extends TopActivity{

	TextView  EditUserName,Time,JobContent,InformUserName,AuditUserName,AuditMsg;
	ImageView Pic,img,against,image1,image2,image3;
	LinearLayout fileLinearLayout;
	ListView fileListview;
	SharedPreferences    sharedPreferences;
	/**
	 * Rows for the attachment list, one map per FileData entry. The adapter and the row click
	 * listener both read it, and only the RepoView success handler adds to it.
	 */
	private List<Map<String, String>> filelist = null;
	private SimpleAdapter adapter1;
	/**
	 * Used only for the three photo views: go_out_photo is shown while loading, for an empty URI
	 * and on failure, and results are cached in memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.go_out_photo).showImageForEmptyUri(R.drawable.go_out_photo)
		.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	

	
	public void initData(){
		filelist = new ArrayList<Map<String, String>>();
		// The "userinfo" preferences supply the UserId and Key sent with every RepoView request.
		sharedPreferences=getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("日志详情");
		fileLinearLayout=(LinearLayout) findViewById(R.id.fileLinearLayout);
		EditUserName   =(TextView) findViewById(R.id.EditUserName);
		Time           =(TextView) findViewById(R.id.Time);
		JobContent     =(TextView) findViewById(R.id.JobContent);
		InformUserName =(TextView) findViewById(R.id.InformUserName);
		AuditUserName  =(TextView) findViewById(R.id.AuditUserName);
		AuditMsg       =(TextView) findViewById(R.id.AuditMsg);
		Pic            =(ImageView) findViewById(R.id.Pic);
		img            =(ImageView) findViewById(R.id.img);
		against        =(ImageView) findViewById(R.id.against);
		image1         =(ImageView) findViewById(R.id.image1);
		image2         =(ImageView) findViewById(R.id.image2);
		image3         =(ImageView) findViewById(R.id.image3);
		// The request starts before fileListview and adapter1 are assigned below, and its success
		// handler calls adapter1.notifyDataSetChanged, so both must be set before that handler
		// runs.
		RepoView(getIntent().getStringExtra("RepoId"));
		fileListview=(ListView) findViewById(R.id.fileListview);
		// Maps each row's FileType and FilesName values to the matching views in
		// task_detail_item1.
		adapter1 = new SimpleAdapter(this,
				filelist,
				R.layout.task_detail_item1,
				new String[]{"FileType","FilesName"}, 
				new int[]{R.id.FileType,R.id.FilesName}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view1 = super.getView(position, convertView, parent);
				final ImageView FileType=(ImageView) view1.findViewById(R.id.FileType);
				// Whatever super.getView bound to the FileType image is replaced: the FileType
				// value is treated as a path on imageServerUrl and loaded from the server.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+filelist.get(position).get("FileType").toString(), FileType);
				return view1;
			}
		};
		fileListview.setAdapter(adapter1);
		fileListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the row's FilesName as the title and FilesPath as the url, with type 0.
				startActivity(new Intent(WorkDetailActivity.this,ContentActivity.class).putExtra("title",filelist.get(position).get("FilesName")).putExtra("url",filelist.get(position).get("FilesPath")).putExtra("type",0));
			}
		});
	}
	
	/**
	 * Sends a GET with method, userid, Key and RepoId to the address stored as networkAddr. A
	 * missing UserId or Key is sent as an empty string.
	 */
	public void RepoView(String RepoId){
		RequestParams params = new RequestParams();
		params.put("method","RepoView");
		params.put("userid",sharedPreferences.getString("UserId",""));
		params.put("Key",sharedPreferences.getString("Key",""));
		params.put("RepoId",RepoId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
				// The dialog opened here is closed in both onFinish and onFailure.
				showProgressDialog();
			}

			@Override
			public void onSuccess(JSONObject rootJson0) {
				try {
					// A Status of "0" shows the server's Message, opens the login screen and calls
					// SysApplication's exit, and nothing is filled in.
					if("0".equals(rootJson0.getString("Status"))){
						showToast(rootJson0.getString("Message"));
						startActivity(new Intent(getApplicationContext(),LoginActivity.class));
						SysApplication.getInstance().exit();
					}else{
						// Only the first element of Data is used. A missing key or an empty array
						// throws JSONException, which reaches the catch at the bottom and shows
						// the load-failed toast.
						final JSONObject object=rootJson0.getJSONArray("Data").getJSONObject(0);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+object.getString("Pic"), Pic);
						EditUserName.setText(object.getString("EditUserName"));
						// Start and end dates are joined with " - ", for example a StartDate of 2
						// and an EndDate of 5 display as "2 - 5".
						Time.setText(object.getString("StartDate")+" - "+object.getString("EndDate"));
						JobContent.setText(object.getString("JobContent"));
						InformUserName.setText(object.getString("InformUserName"));
						AuditUserName.setText(object.getString("AuditUserName"));
						AuditMsg.setText(object.getString("AuditMsg"));
						// RepoClassNo 0 to 4 picks the day, week, month, season or year badge. Any
						// other number leaves img as it was.
						switch (Integer.parseInt(object.getString("RepoClassNo"))) {
						case 0: img.setImageResource(R.drawable.work_day_buoy);break;
						case 1: img.setImageResource(R.drawable.work_weeks_buoy);break;
						case 2: img.setImageResource(R.drawable.work_month_buoy);break;
						case 3: img.setImageResource(R.drawable.work_season_buoy);break;
						case 4: img.setImageResource(R.drawable.work_years_buoy);break;
						default: break;
						}
						// Only -1 sets the rejected drawable. A state of 1 makes against visible
						// with whatever image it already holds, and 0 or any other value hides it.
						switch (Integer.parseInt(object.getString("AuditState"))) {
						case -1:
							against.setVisibility(View.VISIBLE);
							against.setImageResource(R.drawable.work_no_through);
							break;
						case  0://待审核
							against.setVisibility(View.GONE);
							break;
						case  1://已审核
							against.setVisibility(View.VISIBLE);
							break;
						default:
							against.setVisibility(View.GONE);
							break;
						}
						// An empty FilesNo hides all three photo slots.
						if(object.getString("FilesNo").equals("")){
							image1.setVisibility(View.GONE);       image2.setVisibility(View.GONE);   image3.setVisibility(View.GONE);
						}else{
							image1.setVisibility(View.VISIBLE);       image2.setVisibility(View.VISIBLE);   image3.setVisibility(View.VISIBLE);
							// A split into 2 parts fills image1 and image2, and 3 parts fills all
							// three. Any other count, including 1 or more than 3, loads the whole
							// unsplit FilesNo string into image1 alone. For example, a single
							// "a.jpg" gives imageServerUrl + "a.jpg".
							String[] strings=ArrayUtils.convertStrToArray2(object.getString("FilesNo"));//切割
							if(strings.length==2){
								image1.setVisibility(View.VISIBLE);       image2.setVisibility(View.VISIBLE);   image3.setVisibility(View.GONE);
								imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+strings[0], image1,defaultDisplayImageOptions);
								imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+strings[1], image2,defaultDisplayImageOptions);
							}else if(strings.length==3){
								image1.setVisibility(View.VISIBLE);       image2.setVisibility(View.VISIBLE);   image3.setVisibility(View.VISIBLE);
								imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+strings[0], image1,defaultDisplayImageOptions);
								imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+strings[1], image2,defaultDisplayImageOptions);
								imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+strings[2], image3,defaultDisplayImageOptions);
							}else{
								imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+object.getString("FilesNo"), image1,defaultDisplayImageOptions);	
								image1.setVisibility(View.VISIBLE); image2.setVisibility(View.GONE);   image3.setVisibility(View.GONE);
							}
						}
						// The three listeners are set even on hidden slots. Each one passes the
						// full FilesNo string plus the name of the tapped slot, so the viewer can
						// split it and start at that image.
						image1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", object.getString("FilesNo")).putExtra("img","image1"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						image2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", object.getString("FilesNo")).putExtra("img","image2"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						image3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", object.getString("FilesNo")).putExtra("img","image3"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						
						
						// A missing FileData key throws and is caught below. An empty array hides
						// the whole attachment section.
						JSONArray rootJson = object.getJSONArray("FileData");
						if(rootJson.length()==0){
							fileLinearLayout.setVisibility(View.GONE);
						}else{
							for (int i = 0; i <rootJson.length(); i++) {
								// Each entry is turned into a map and appended. The adapter reads
								// filelist directly, so notifyDataSetChanged is enough to show the
								// new rows.
								filelist.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
							}
							adapter1.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// Any JSON error part-way through leaves the fields filled so far as they are
					// and shows a load-failed toast.
					e.printStackTrace();
					showToast("日志详情加载失败");
				}
			}
			
			@Override
			public void onFinish(String url) {
				// Runs when the request ends, removing the dialog opened in onStart.
				removeProgressDialog();
			}
			@Override
			public void onFailure(Throwable e) {
				// Failure also removes the dialog, and no message is shown.
				removeProgressDialog();
			}
		});
	}
	/**
	 * Closes this screen. It takes a View so it can serve as a click handler.
	 */
	public void doBack(View v) {
		finish();
	} 
}
