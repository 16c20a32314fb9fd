/*
 * Shows one task, picked by the TaskId intent extra, with its header fields and three tabs:
 * progress reports, discussion and attachments. initData finds the views and builds two list
 * adapters. It then starts taskview, which fills the header, chooses the action buttons and loads
 * filelist, and taskprog, which fills the first tab. The progress and discussion tabs share one
 * list, one adapter and the type field, so each tab switch clears list and fetches again. Every
 * request sends the stored UserId and Key, and a Status of "0" from the three fetches opens
 * LoginActivity and calls SysApplication's exit.
 */
package com.pelsano.activity.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * Implements OnClickListener itself, so all eight buttons wired in initData go through the single
 * onClick switch on view id.
 */
public class TaskDetailActivity extends TopActivity implements OnClickListener{
	ProgressBar progress;
	ImageView tips_image;
	TextView EditUserName;//发布人
	TextView  progress_text,EndDate,Remarks,PerfUserName;
	EditText  Remark;
	/**
	 * btn sends a discussion reply; btn1 and btn2 open TaskReportActivity with flag 1 or 2; btn3
	 * opens TaskCuiBanActivity; btn4 asks for confirmation and then deletes the task.
	 */
	Button btn,btn1,btn2,btn3,btn4;
	private Button btn_dct1,btn_dct2,btn_dct3;//btn_dct1查看进度  btn_dct2任务讨论 
	ImageView Pic,image1,image2,image3;
	ListView listview,fileListview;
	/**
	 * Hidden by taskview when TaskPert is "100". The progress tab shows or hides it by the same
	 * rule, the discussion tab always shows it, and the attachment tab always hides it.
	 */
	RelativeLayout rLayout;
	
	/**
	 * layout1 is shown for the progress tab (type 1) and layout2 for the discussion tab (type 2);
	 * the attachment tab hides both.
	 */
	LinearLayout layout1,layout2;
	/**
	 * Sent with every request and passed on unchanged to TaskReportActivity and
	 * TaskCuiBanActivity.
	 */
	String TaskId;
	SharedPreferences sharedPreferences;
	private SimpleAdapter adapter,adapter1;
	/**
	 * Holds the CountNum total of the latest progress or discussion reply that passed the
	 * listRequest check.
	 */
	private int sum;
	/** Incremented by each progress or discussion fetch; only the latest one may fill list. */
	private int listRequest;
	/**  1 查看进度  2任务讨论  3附件 */
	int type=1; 
	/**
	 * Rows for whichever of the progress or discussion tabs is active. Each tab switch clears it
	 * before fetching, and the fetches only append.
	 */
	private List<Map<String, String>> list=null;
	/**
	 * Filled from FileData by taskview; each row map is read for FileType, FilesName and
	 * FilesPath.
	 */
	private List<Map<String, String>> filelist=null;
	/**
	 * Stays empty until taskview succeeds, and until then the progress tab keeps rLayout visible.
	 */
	String TaskPert = "";
	/**
	 * Used only for attachment thumbnails; avatars and file-type icons are loaded with the
	 * loader's defaults.
	 */
	DisplayImageOptions defaultDisplayImageOptions= new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.go_out_photo)			//图片加载中
	.showImageForEmptyUri(R.drawable.go_out_photo)		//图片未找到
	.showImageOnFail(R.drawable.go_out_photo)			//加载失败
	.cacheInMemory(true)								//图片缓存到内存
	.cacheOnDisc(true)									//图片缓存到硬盘
	.considerExifParams(true)
	.build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail);
		SysApplication.getInstance().addActivity(this);
		// initData has to run after setContentView because it looks up every view by id.
		initData();
	}
	
	
	/**初始化化数据*/
	@SuppressWarnings("unchecked")
	public void initData() {
		// The adapters keep these same list instances. Later code only clears them and adds to
		// them, never reassigns them, so notifyDataSetChanged shows the changes.
		list=new ArrayList<Map<String,String>>();
		filelist=new ArrayList<Map<String,String>>();
		TaskId = getIntent().getStringExtra("TaskId");
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("任务详情");
		Pic = (ImageView) findViewById(R.id.Pic);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		progress = (ProgressBar) findViewById(R.id.progress);
		EditUserName = (TextView) findViewById(R.id.EditUserName);
		progress_text = (TextView) findViewById(R.id.progress_text);
		EndDate = (TextView) findViewById(R.id.EndDate);
		Remarks=(TextView) findViewById(R.id.Remarks);
		PerfUserName = (TextView) findViewById(R.id.PerfUserName);
		Remark = (EditText) findViewById(R.id.Remark);
		rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		btn_dct1 = (Button) findViewById(R.id.btn_dct1);
		btn_dct2 = (Button) findViewById(R.id.btn_dct2);
		btn_dct3 = (Button) findViewById(R.id.btn_dct3);
		btn = (Button) findViewById(R.id.btn);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout1.setVisibility(View.VISIBLE);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		listview = (ListView) findViewById(R.id.listview);
		fileListview = (ListView) findViewById(R.id.fileListview);
		// SimpleAdapter binds four keys of each row map to text views. getView then adds the
		// avatar, the progress bar and the attachment thumbnails. It reads type each time a row is
		// drawn, so changing type and calling notifyDataSetChanged redraws rows in the other tab's
		// style.
		adapter = new SimpleAdapter(this, list, R.layout.task_detail_item, new String[]{"EditUserName","TaskPert","EditDate","Remark"}
		, new int[]{R.id.EditUserName,R.id.TaskPert,R.id.EditDate,R.id.Remark}){

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view =  super.getView(position, convertView, parent);
				ImageView imageView;
				imageView = (ImageView) view.findViewById(R.id.Pic);
				TextView text1,text2;
				text1 = (TextView) view.findViewById(R.id.text1);
				text2 = (TextView) view.findViewById(R.id.text2);
				// The avatar URL is the imageServerUrl preference with the row's Pic value
				// appended. Every row needs a Pic key, because toString is called on the value.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("Pic").toString(), imageView);
				
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
				if(type==1){
					text1.setText("上报时间：");
					text2.setText("上报内容：");
					layout.setVisibility(View.VISIBLE);
					ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
					// TaskPert must be an integer string here. For example, "40" sets the bar to
					// 40 and the label to "40%", while a non-numeric value throws from getView.
					progress.setProgress(Integer.parseInt(list.get(position).get("TaskPert").toString()));
					TextView TaskPert = (TextView) view.findViewById(R.id.TaskPert);
					TaskPert.setText(list.get(position).get("TaskPert").toString()+"%");
				}else{
					text1.setText("讨论时间：");
					text2.setText("讨论内容：");
					layout.setVisibility(View.GONE);
				}
				
				RelativeLayout layout1= (RelativeLayout) view.findViewById(R.id.relayout);
				ImageView image1 = (ImageView) view.findViewById(R.id.image1);
				ImageView image2 = (ImageView) view.findViewById(R.id.image2);
				ImageView image3 = (ImageView) view.findViewById(R.id.image3);
				// Attachment thumbnails are shown only for progress rows; discussion rows hide them. An
				// empty FilesNo hides all three images and their container.
				if(type==1){
				if(list.get(position).get("FilesNo").equals("")){
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
					layout1.setVisibility(View.GONE);
				}else{
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					layout1.setVisibility(View.VISIBLE);
					// The length of the array from convertStrToArray2 decides the layout: two or
					// three entries fill that many thumbnails, and any other count loads the whole
					// FilesNo string into image1 alone.
					String []s =ArrayUtils.convertStrToArray2(list.get(position).get("FilesNo"));
					if(s.length==2){
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[0], image1,defaultDisplayImageOptions);
						TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[1], image2,defaultDisplayImageOptions);
					}else if(s.length==3){
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[0], image1,defaultDisplayImageOptions);
						TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[1], image2,defaultDisplayImageOptions);
						TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[2], image3,defaultDisplayImageOptions);
					}else{
						TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("FilesNo"), image1,defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}
				// Only progress rows get an image1 listener. Discussion rows clear it, since a
				// recycled row view may still carry the listener from an earlier progress row.
				image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image1"));
					}
				});
				}else{
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
					layout1.setVisibility(View.GONE);
					image1.setOnClickListener(null);
				}
				// image2 and image3 get listeners on every row, even when hidden. Each passes the
				// full FilesNo string and the name of the tapped image to ViewPagerActivity.
				image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image2"));
					}
				});
				image3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image3"));
					}
				});
				
				return view;
			}
			
		};
		listview.setAdapter(adapter);
		// SimpleAdapter's own binding of FileType to the ImageView runs first. getView then
		// replaces it with the icon loaded from imageServerUrl plus the FileType value.
		adapter1=new SimpleAdapter(this, filelist, R.layout.task_detail_item1, new String[]{"FileType","FilesName"}, 
				new int[]{R.id.FileType,R.id.FilesName}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view=super.getView(position, convertView, parent);
				ImageView imageView=(ImageView) view.findViewById(R.id.FileType);
				TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+filelist.get(position).get("FileType").toString(), imageView);
				
				return view;
			}
		};
		fileListview.setAdapter(adapter1);
		btn_dct1.setOnClickListener(this);
		btn_dct2.setOnClickListener(this);
		btn_dct3.setOnClickListener(this);
		btn.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		// Opens ContentActivity with the file's FilesName as title, its FilesPath as url and type
		// 0.
		fileListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				startActivity(new Intent(TaskDetailActivity.this, ContentActivity.class)
				.putExtra("title",filelist.get(position).get("FilesName"))
				.putExtra("url", filelist.get(position).get("FilesPath"))
				.putExtra("type", 0));
			}
		});
		// Both requests start at once. taskprog fills the initial tab, matching type's starting
		// value of 1.
		taskview();
		taskprog();
	}
	
	
	/**1任务详情*/
	public void taskview(){
		// Fetches the header record with method=taskview. Only index 0 of the reply's Data array
		// is read.
		RequestParams params = new RequestParams();
		params.put("method", "taskview");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}
			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response);
				try {
					// A Status of "0" shows the server message, opens LoginActivity and calls
					// SysApplication's exit; any other status is parsed as task data.
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					
					}else{
						final JSONArray  rootJson= response.getJSONArray("Data");
						
						// If someone else created the task (EditUserId differs from the stored
						// UserId), only btn1 and btn2 appear. If the current user created it, btn3
						// and btn4 appear, plus btn1 and btn2 when PerfUserName contains
						// EditUserName. For example, EditUserName "A" and PerfUserName "A B" show
						// all four.
						if(!rootJson.getJSONObject(0).getString("EditUserId").equals(sharedPreferences.getString("UserId", ""))){
							btn1.setVisibility(View.VISIBLE);
							btn2.setVisibility(View.VISIBLE);
						}else{
							if(rootJson.getJSONObject(0).getString("PerfUserName").contains(rootJson.getJSONObject(0).getString("EditUserName"))){
								btn1.setVisibility(View.VISIBLE);
								btn2.setVisibility(View.VISIBLE);
								btn3.setVisibility(View.VISIBLE);
								btn4.setVisibility(View.VISIBLE);
							}else{
								btn3.setVisibility(View.VISIBLE);
								btn4.setVisibility(View.VISIBLE);
							}
						}
						EditUserName.setText(rootJson.getJSONObject(0).getString("EditUserName")+"");
					
					// Each FileData entry becomes a map in filelist, and the attachment tab label
					// shows the count, so three entries give "附件(3)". An empty array leaves the
					// label unchanged and filelist empty.
					JSONArray  jsonArray= rootJson.getJSONObject(0).getJSONArray("FileData");
					if(!(jsonArray.length()==0)){
					for(int i=0;i<jsonArray.length();i++){
						filelist.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
					}
					
					btn_dct3.setText("附件("+filelist.size()+")");
					adapter1.notifyDataSetChanged();
					}
					
					((TextView) findViewById(R.id.TaskId)).setText("(编号："+rootJson.getJSONObject(0).getString("TaskId")+")");
					// Html.fromHtml draws the DiscussNum count in red. taskdiscuss later
					// overwrites this label with its own CountNum.
					btn_dct2.setText(Html.fromHtml("任务讨论<font color='red' >("+rootJson.getJSONObject(0).getString("DiscussNum") +")</font>"));
					
					TaskPert = rootJson.getJSONObject(0).getString("TaskPert");
					// The test is exact string equality with "100".
					if(TaskPert.equals("100")){
						rLayout.setVisibility(View.GONE);
					}
					progress_text.setText(rootJson.getJSONObject(0).getString("TaskPert")+"%");
					EndDate.setText(""+rootJson.getJSONObject(0).getString("EndDate"));
					// This second setText replaces the first, giving "StartDate - EndDate"
					// followed by 共计 and Days.
					EndDate.setText(rootJson.getJSONObject(0).getString("StartDate")+" - "+rootJson.getJSONObject(0).getString("EndDate")+"共计"+rootJson.getJSONObject(0).getString("Days"));
					Remarks.setText(""+rootJson.getJSONObject(0).getString("Remarks"));
					PerfUserName.setText(""+rootJson.getJSONObject(0).getString("PerfUserName"));
					// TaskPert must parse as an int. If it doesn't, the catch below takes over,
					// and the avatar, the thumbnails and their listeners stay unset.
					progress.setProgress(Integer.parseInt(rootJson.getJSONObject(0).getString("TaskPert")));
					TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+rootJson.getJSONObject(0).getString("Pic"), Pic);
					
					
					// Same rule as the list rows: an empty FilesNo hides all three images, two or
					// three pieces fill that many, and any other count shows the whole string in
					// image1.
					if(rootJson.getJSONObject(0).getString("FilesNo").equals("")){
						image1.setVisibility(View.GONE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}else{
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						String []s=ArrayUtils.convertStrToArray2(rootJson.getJSONObject(0).getString("FilesNo"));
						if(s.length==2){
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.VISIBLE);
							image3.setVisibility(View.GONE);
							TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[0], image1,defaultDisplayImageOptions);
							TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[1], image2,defaultDisplayImageOptions);
						}else if(s.length==3){
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.VISIBLE);
							image3.setVisibility(View.VISIBLE);
							TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[0], image1,defaultDisplayImageOptions);
							TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[1], image2,defaultDisplayImageOptions);
							TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+s[2], image3,defaultDisplayImageOptions);
						}else{
							TaskDetailActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+rootJson.getJSONObject(0).getString("FilesNo"), image1,defaultDisplayImageOptions);
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.GONE);
							image3.setVisibility(View.GONE);
						}
					}
					
					// rootJson is final so these listeners can read it again on tap. The index 0
					// and FilesNo reads already succeeded above; the catch is there because
					// JSONException is checked.
					image1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", rootJson.getJSONObject(0).getString("FilesNo")).putExtra("img", "image1"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					image2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", rootJson.getJSONObject(0).getString("FilesNo")).putExtra("img", "image2"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					image3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", rootJson.getJSONObject(0).getString("FilesNo")).putExtra("img", "image3"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					}
				} catch (Exception e) {
					
				}
			}
			// On a network failure the header stays as the layout left it.
			@Override
			public void onFailure(Throwable error) {
				
			}
			@Override
			public void onFinish(String url) {
				
				
			}
		});	
	}
	
	
	/**2查看进度*/
	public void taskprog(){
		// Loads progress reports into the shared list. For example, tapping the discussion tab
		// while this request is in flight raises listRequest from 1 to 2, so this reply, holding
		// request 1, returns before touching list.
		RequestParams params = new RequestParams();
		params.put("method", "taskprog");
		final int request=++listRequest;
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
				// The dialog opened here is removed in both onFailure and onFinish.
				showProgressDialog();
			}
			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response);
				try {
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}else{
					// The stale check comes after the Status test, so even a stale reply with
					// Status "0" still opens the login screen.
					if(request!=listRequest) return;
					sum=Integer.parseInt(response.getString("CountNum"));
					JSONArray  jsonArray= response.getJSONArray("Data");
					// Rows are appended, not replaced. The tab switch or a successful reply clears
					// list before this runs, and list is empty before the first call from
					// initData.
					for(int j=0;j<jsonArray.length();j++){
						list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(j)));
					}
					adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(Throwable error) {
				removeProgressDialog();
			}
			@Override
			public void onFinish(String url) {
				// This does not compare request, so even for a stale reply it sets tips_image from
				// whatever list holds at that moment.
				removeProgressDialog();
				if(list.size()==0){
				      tips_image.setVisibility(View.VISIBLE);
				      listview.setVisibility(View.GONE);
				}else{
					  tips_image.setVisibility(View.GONE);
					  listview.setVisibility(View.VISIBLE);	
				}
			}
		});	
	}
	
	
	/**3任务讨论*/
	public void taskdiscuss(){
		// Works like taskprog, but with method=taskdiscuss.
		RequestParams params = new RequestParams();
		params.put("method", "taskdiscuss");
		final int request=++listRequest;
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
				showProgressDialog();
			}
			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response);
				try {
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					
					}else{
					 if(request!=listRequest) return;
					 // Rewrites the discussion tab label from CountNum, so "5" shows 任务讨论(5) in
					 // red. A non-numeric CountNum throws into the catch before any rows are
					 // added.
					 btn_dct2.setText(Html.fromHtml("任务讨论<font color='red' >("+Integer.parseInt(response.getString("CountNum")) +")</font>"));
					 sum=Integer.parseInt(response.getString("CountNum"));
					JSONArray  jsonArray= response.getJSONArray("Data");
					for(int j=0;j<jsonArray.length();j++){
						list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(j)));
					}
					adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailure(Throwable error) {
				removeProgressDialog();
			}
			@Override
			public void onFinish(String url) {
			      removeProgressDialog();
			      if(list.size()==0){
				      tips_image.setVisibility(View.VISIBLE);
				      listview.setVisibility(View.GONE);
				     }else{
					  tips_image.setVisibility(View.GONE);
					  listview.setVisibility(View.VISIBLE);	
				     }
			}
		});	
	}
	/**4任务讨论 添加回复数据*/
	public void taskdiscadd(){
		// Sends Remark's text as a new reply. btn stays disabled while the request runs, so a
		// second tap cannot send the same text again. The success path and onFinish turn it back
		// on.
		RequestParams params = new RequestParams();
		params.put("method", "taskdiscadd");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		params.put("Remarks", Remark.getText().toString());
		 btn.setEnabled(false);
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}
			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response);
				try {
					// Unlike the fetches, a Status of "0" here only shows the message; the typed
					// text and the list stay as they are.
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
					
					}else{
					showToast(response.getString("Message"));
					// On success the list is emptied and taskdiscuss fetches again, so the new
					// reply and the updated count appear together.
					list.clear();
					adapter.notifyDataSetChanged();
					Remark.setText("");
					btn.setEnabled(true);
					
					taskdiscuss();
					}
				} catch (JSONException e) {
					
				}
			}
			@Override
			public void onFailure(Throwable error) {
			
			}
			@Override
			public void onFinish(String url) {
				btn.setEnabled(true);
			
			}
		});
	}
	
	
	/**5任务删除*/
	public void taskdelete(){
		// Sends the task id under "id", not "TaskId". On success it returns result code 1 to the
		// caller and closes. A parse error or a network failure shows 撤销失败.
		RequestParams params = new RequestParams();
		params.put("method", "taskdelete");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", TaskId);
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){ 
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}
			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response);
				try {
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
					
					}else{
					showToast(response.getString("Message"));
					
					setResult(1);
					finish();
					}
				} catch (JSONException e) {
					showToast("撤销失败");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				showToast("撤销失败");
			
			}
			@Override
			public void onFinish(String url) {
			
			}
		});
	}
	
	
	@Override
	public void doBack(View view) {
		// Closes without setting a result.
		finish();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, but only the TaskReportActivity launches use
		// startActivityForResult. A child that returns result 2 is passed up as result 2 and this
		// screen closes; other codes keep it open.
		if(resultCode==2){
			setResult(2);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// Only exactly empty text is refused. Text made only of spaces is sent.
			if(Remark.getText().toString().equals("")){
				showToast("请输入内容");
			}else{
			taskdiscadd();
			}
			break;
		case R.id.btn1:
			// Both buttons open the same screen and differ only in the flag extra, 1 or 2. The
			// result comes back to onActivityResult.
			startActivityForResult(new Intent(this, TaskReportActivity.class).putExtra("TaskId", TaskId).putExtra("flag", 1), 1);
			break;
		case R.id.btn2:
			startActivityForResult(new Intent(this, TaskReportActivity.class).putExtra("TaskId", TaskId).putExtra("flag", 2), 1);
			break;
		case R.id.btn3:
			startActivity(new Intent(this, TaskCuiBanActivity.class).putExtra("TaskId", TaskId));
			break;
		case R.id.btn4:
			
			// setCancelable(false) makes the user pick a button. 取消 does nothing; 确定 calls
			// taskdelete.
			new AlertDialog.Builder(this).setCancelable(false).setTitle("温馨提示").setMessage("您确定要撤销吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					taskdelete();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			break;
			// Each tab case clears list and redraws before it changes type, so no row is left
			// drawn in the old tab's style.
			case R.id.btn_dct1:
				listview.setVisibility(View.VISIBLE);
				fileListview.setVisibility(View.GONE);
				btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
				btn_dct2.setBackgroundResource(R.drawable.tab_bg);
				btn_dct3.setBackgroundResource(R.drawable.tab_bg);
				
				btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));
				btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
				btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
				
				list.clear();
				adapter.notifyDataSetChanged();
				type=1;
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				// Brings back rLayout, which the attachment tab hides, unless the task is at
				// "100".
				if(TaskPert.equals("100")){
					rLayout.setVisibility(View.GONE);
				}else{
					rLayout.setVisibility(View.VISIBLE);
				}
				// taskprog takes a new listRequest number, so any discussion reply still in flight
				// is ignored.
				taskprog();
				break;
			
			case R.id.btn_dct2:
				listview.setVisibility(View.VISIBLE);
				fileListview.setVisibility(View.GONE);
				btn_dct1.setBackgroundResource(R.drawable.tab_bg);
				btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
				btn_dct3.setBackgroundResource(R.drawable.tab_bg);
				
				btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
				btn_dct2.setTextColor(getResources().getColor(R.color.topcolor));
				btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
				
				list.clear();
				adapter.notifyDataSetChanged();
				type=2;
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				// The discussion tab always shows rLayout, whatever TaskPert holds.
				rLayout.setVisibility(View.VISIBLE);
				taskdiscuss();
				break;

			// The attachment tab needs no fetch, because taskview filled filelist once. tips_image
			// is hidden only when files exist; with none, it keeps the state the last fetch left.
			case R.id.btn_dct3:
				btn_dct1.setBackgroundResource(R.drawable.tab_bg);
				btn_dct2.setBackgroundResource(R.drawable.tab_bg);
				btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
				
				btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
				btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
				btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
				list.clear();
				adapter.notifyDataSetChanged();
				type=3;
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				rLayout.setVisibility(View.GONE);
				if(filelist.size()!=0){
					tips_image.setVisibility(View.GONE);
				}
				listview.setVisibility(View.GONE);
				fileListview.setVisibility(View.VISIBLE);
				break;
		default:
			break;
		}
	}

	
}
