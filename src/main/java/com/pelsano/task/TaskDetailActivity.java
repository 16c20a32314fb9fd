/*
 * Shows one task's details with three tabs (progress reports, discussion and attachments) and the
 * actions that can be taken on the task. initData binds the views, builds two SimpleAdapters, then
 * starts taskview for the header and attachments and taskprog for the first tab. Every request is
 * an HTTP GET to the stored networkAddr carrying a method name plus userid, Key and TaskId from
 * the "userinfo" preferences. The progress and discussion tabs share one row list and adapter, and
 * the type field tells getView which tab's layout to apply, so a tab switch clears the list before
 * the new load appends rows. The buttons open the report and urge screens, revoke the task through
 * taskdelete, or post a discussion entry through taskdiscadd, which then reloads the discussion.
 */
package com.pelsano.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * Clicks on the three tab buttons, the four action buttons and the send button all go through the
 * one onClick switch on the view id.
 */
public class TaskDetailActivity extends TopActivity implements View.OnClickListener{
	ListView listview;
	ListView fileListview;
	ImageView Pic;
	ImageView tips_image;
	/**
	 * Current tab: 1 for progress, 2 for discussion, 3 for attachments. The list adapter reads it
	 * for every row it draws, so it must be set before rows are re-bound.
	 */
	int type=1;
	ProgressBar progress;
	TextView progress_text;
	TextView EditUserName;
	TextView EndDate;
	TextView Remarks;
	TextView PerfUserName;
	ImageView image1, image2, image3;
	/**
	 * Task id from the launching intent's "TaskId" extra; it is sent with every request and passed
	 * on to the report and urge screens.
	 */
	String TaskId;
	SharedPreferences sharedPreferences;
	/**
	 * Rows for both the progress and discussion tabs, each a map from reply field names to string
	 * values. taskprog and taskdiscuss only append to it, so callers clear it before reloading.
	 */
	private List<Map<String, String>> list = null;
	/**
	 * Attachment rows, appended by taskview from FileData; each row is read for FileType,
	 * FilesName and FilesPath.
	 */
	private List<Map<String, String>> filelist = null;
	private SimpleAdapter adapter;
	private SimpleAdapter adapter1;
	LinearLayout layout1,layout2;
	EditText Remark; 
	Button btn;
	RelativeLayout rLayout;
	private Button btn_dct1, btn_dct2, btn_dct3;
	/**
	 * Task completion percentage as text, set by taskview and empty until it succeeds; the value
	 * "100" hides rLayout on the progress tab.
	 */
	String TaskPert="";
	/**
	 * Holds CountNum from the latest progress or discussion reply.
	 */
	private int sum;
	
	Button btn1,btn2,btn3,btn4;
	
	/**
	 * Options for every attachment thumbnail: the go_out_photo drawable is used while loading, for
	 * an empty URI and on failure, with memory and disc caching turned on.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail);
		// Registers this screen with the SysApplication instance, on which the status "0" handlers
		// later call exit.
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * Order matters here: list and filelist must exist before the adapters are built on them, and
	 * TaskId and sharedPreferences must be set before taskview and taskprog read them at the end.
	 */
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		filelist = new ArrayList<Map<String, String>>();
		TaskId= getIntent().getStringExtra("TaskId");
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("任务详情");
		Pic=(ImageView)findViewById(R.id.Pic);
		tips_image=(ImageView)findViewById(R.id.tips_image);
		progress=(ProgressBar)findViewById(R.id.progress);
		EditUserName=(TextView)findViewById(R.id.EditUserName);
		progress_text=(TextView)findViewById(R.id.progress_text);
		EndDate=(TextView)findViewById(R.id.EndDate);
		Remarks=(TextView)findViewById(R.id.Remarks);
		PerfUserName=(TextView)findViewById(R.id.PerfUserName);
		Remark=(EditText)findViewById(R.id.Remark);
		rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		btn_dct1 = (Button) findViewById(R.id.btn_dct1);
		btn_dct2 = (Button) findViewById(R.id.btn_dct2);
		btn_dct3 = (Button) findViewById(R.id.btn_dct3);
		btn=(Button)findViewById(R.id.btn);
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
		
		listview=(ListView)findViewById(R.id.listview);
		fileListview=(ListView)findViewById(R.id.fileListview);
		
		// Progress and discussion rows share one row layout; the four keys fill the matching text
		// views, and the getView override adjusts the rest according to type.
		adapter = new SimpleAdapter(this, list, R.layout.task_detail_item,
				new String[] {"EditUserName", "TaskPert",
						"EditDate", "Remark"}, new int[] {
						R.id.EditUserName, R.id.TaskPert, R.id.EditDate,
						R.id.Remark}) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// super.getView binds the four mapped text fields. Everything after it is set
				// again on every row, including hiding views, because a recycled row may still
				// carry another row's state.
				View row = super.getView(position, convertView, parent);
				ImageView Pic = (ImageView) row.findViewById(R.id.Pic);
				TextView text1 = (TextView) row.findViewById(R.id.text1);
				TextView text2 = (TextView) row.findViewById(R.id.text2);
				// Each row's avatar URL is the stored imageServerUrl followed by the row's "Pic"
				// path.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ list.get(position).get("Pic").toString(), Pic);
				LinearLayout layout = (LinearLayout) row.findViewById(R.id.layout);
				// Progress rows get report labels and a visible progress bar; discussion rows get
				// discussion labels and hide the bar's layout.
				if(type==1){
					text1.setText("上报时间：");
					text2.setText("上报内容：");
					layout.setVisibility(View.VISIBLE);
					ProgressBar progress = (ProgressBar) row.findViewById(R.id.progress);
					// TaskPert must be an integer string: "40" sets the bar to 40 and the label to
					// "40%". Any other text makes parseInt throw out of getView.
					progress.setProgress(Integer.parseInt(list.get(position).get("TaskPert").toString()));
					TextView TaskPert = (TextView) row.findViewById(R.id.TaskPert);
					TaskPert.setText(list.get(position).get("TaskPert").toString()+"%");
				}else{
					text1.setText("讨论时间：");
					text2.setText("讨论内容：");
					layout.setVisibility(View.GONE);
				}
				RelativeLayout relayout = (RelativeLayout) row.findViewById(R.id.relayout);
				ImageView image1 = (ImageView) row.findViewById(R.id.image1);
				ImageView image2 = (ImageView) row.findViewById(R.id.image2);
				ImageView image3 = (ImageView) row.findViewById(R.id.image3);
				// Only progress rows show attached images, and FilesNo decides how many of the
				// three thumbnails appear.
				if(type==1){
					if (list.get(position).get("FilesNo").equals("")){
						image1.setVisibility(8);
						image2.setVisibility(8);
						image3.setVisibility(8);
						relayout.setVisibility(View.GONE);
					} else {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						relayout.setVisibility(View.VISIBLE);
						// ArrayUtils converts the FilesNo string into an array, and the array's
						// length picks one of three layouts.
						String[] files = ArrayUtils.convertStrToArray2(list.get(position).get("FilesNo"));
						// Example: two entries show files[0] in image1 and files[1] in image2 and
						// hide image3; three entries fill all three views.
						if(files.length==2){
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.VISIBLE);
							image3.setVisibility(View.GONE);
							imageLoader.displayImage(SharedPreferecesUtil.getString(
									getApplicationContext(), "userinfo", "imageServerUrl")+files[0], image1,defaultDisplayImageOptions);
							imageLoader.displayImage(SharedPreferecesUtil.getString(
									getApplicationContext(), "userinfo", "imageServerUrl")+files[1], image2,defaultDisplayImageOptions);
						}else if(files.length==3){
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.VISIBLE);
							image3.setVisibility(View.VISIBLE);
							imageLoader.displayImage(SharedPreferecesUtil.getString(
									getApplicationContext(), "userinfo", "imageServerUrl")+files[0], image1,defaultDisplayImageOptions);
							imageLoader.displayImage(SharedPreferecesUtil.getString(
									getApplicationContext(), "userinfo", "imageServerUrl")+files[1], image2,defaultDisplayImageOptions);
							imageLoader.displayImage(SharedPreferecesUtil.getString(
									getApplicationContext(), "userinfo", "imageServerUrl")+files[2], image3,defaultDisplayImageOptions);
						}else{
							// Any other length, one included, loads the whole FilesNo string after
							// the base URL into image1 alone and hides the other two.
							imageLoader.displayImage(SharedPreferecesUtil.getString(
									getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("FilesNo"), image1,defaultDisplayImageOptions);
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.GONE);
							image3.setVisibility(View.GONE);
						}
					}
					// Tapping a thumbnail opens ViewPagerActivity with the full FilesNo string as
					// "urls" and the tapped view's name as "img".
					image1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls",list.get(position).get("FilesNo")).putExtra("img", "image1"));
						}
					});
				}else{
					// Discussion rows hide all thumbnails and clear image1's listener, so a
					// recycled row does not keep an earlier progress row's handler.
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
					relayout.setVisibility(View.GONE);
					image1.setOnClickListener(null);
				}
				// image2 and image3 get listeners on every row, but they can only be tapped where
				// the progress branch made them visible.
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls",list.get(position).get("FilesNo")).putExtra("img", "image2"));
					}
				});
				image3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls",list.get(position).get("FilesNo")).putExtra("img", "image3"));
					}
				});
				return row;
			}
		};
		listview.setAdapter(adapter);
		// Attachment rows map FileType to an icon view and FilesName to text. The override
		// replaces the icon with an image loaded from the server.
		adapter1 = new SimpleAdapter(this, filelist, R.layout.task_detail_item1,
				new String[] {"FileType", "FilesName"},new int[] {R.id.FileType, R.id.FilesName}) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ImageView FileType = (ImageView) row.findViewById(R.id.FileType);
				// The FileType value is used as an image path appended to imageServerUrl.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo",
						"imageServerUrl")+ filelist.get(position).get("FileType").toString(),FileType);
				return row;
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
		// Tapping an attachment opens ContentActivity with its FilesName as "title", its FilesPath
		// as "url" and "type" 0.
		fileListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(TaskDetailActivity.this, ContentActivity.class)
				.putExtra("title", filelist.get(position).get("FilesName"))
				.putExtra("url", filelist.get(position).get("FilesPath"))
				.putExtra("type", 0));
			}
		});
		// Both calls run asynchronously, so the header and the first tab's rows can fill in either
		// order.
		taskview();
		taskprog();
	}
	/**
	 * Loads the task header, decides which action buttons appear and fills the attachment list.
	 * Only the first element of Data is read.
	 */
	public void taskview() {
		RequestParams params = new RequestParams();
		params.put("method", "taskview");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		// networkAddr is read from the "userinfo" preferences on each call, so a changed address
		// takes effect on the next request.
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String response) {
						MyLogger.showloge("===" + response);
					}

					@Override
					public void onFinish(String response) {
					}

					@Override
					public void onSuccess(JSONObject response) {
						MyLogger.showloge("===" + response);
						try {
							// Status "0" shows the server's message, opens LoginActivity and calls
							// SysApplication exit; any other status is treated as data.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								// Any exception while parsing ends the rest of this block; fields
								// already set before the failing step stay as they are.
								final JSONArray rootJson = response.getJSONArray("Data");
								// When the task's EditUserId is not the logged-in user's id, btn1
								// and btn2 (the report buttons) are made visible.
								if (!rootJson.getJSONObject(0).getString("EditUserId")
										.equals(sharedPreferences.getString("UserId", ""))) {
									btn1.setVisibility(View.VISIBLE);
									btn2.setVisibility(View.VISIBLE);
								} else if (rootJson.getJSONObject(0).getString("PerfUserName").contains(rootJson.getJSONObject(0).getString("EditUserName"))) {
									btn1.setVisibility(View.VISIBLE);
									btn2.setVisibility(View.VISIBLE);
									btn3.setVisibility(View.VISIBLE);
									btn4.setVisibility(View.VISIBLE);
								} else {
									btn3.setVisibility(View.VISIBLE);
									btn4.setVisibility(View.VISIBLE);
								}
								EditUserName.setText(""+rootJson.getJSONObject(0).getString("EditUserName"));
								// Attachments are appended to filelist and never cleared here.
								// With three entries the attachments tab reads "附件(3)".
								final JSONArray array=rootJson.getJSONObject(0).getJSONArray("FileData");
								if(array.length()!=0){
									for (int i = 0; i < array.length(); i++) {
										filelist.add(JsonUtil.jsonObj2Map(array
												.getJSONObject(i)));
									}
									btn_dct3.setText("附件(" + filelist.size() + ")");
									adapter1.notifyDataSetChanged();
								}
								// This local TextView named TaskId hides the TaskId string field
								// until the end of the block.
								final TextView TaskId=(TextView)findViewById(R.id.TaskId);
								TaskId.setText("(编号："+rootJson.getJSONObject(0).getString("TaskId")+")");
								// Html.fromHtml renders the DiscussNum count in red after the
								// discussion tab's label.
								btn_dct2.setText(Html.fromHtml("任务讨论" + "<font color='red' >"+"(" + rootJson.getJSONObject(0).getString("DiscussNum") + ")"+"</font>"));
								TaskPert=rootJson.getJSONObject(0).getString("TaskPert");
								// A finished task ("100") hides rLayout at once; onClick applies
								// the same rule again whenever the progress tab is chosen.
								if(TaskPert.equals("100")){
									rLayout.setVisibility(View.GONE);
								}
								progress_text.setText(rootJson.getJSONObject(0).getString("TaskPert")+"%");
								EndDate.setText(""+rootJson.getJSONObject(0).getString("EndDate"));
								// Replaces the text set on the line above. With StartDate "S",
								// EndDate "E" and Days "5" the text reads "S - E共计5".
								EndDate.setText(rootJson.getJSONObject(0).getString("StartDate")+" - "+rootJson.getJSONObject(0).getString("EndDate")+"共计"
								+rootJson.getJSONObject(0).getString("Days"));
								Remarks.setText(""+rootJson.getJSONObject(0).getString("Remarks"));
								PerfUserName.setText(""+rootJson.getJSONObject(0).getString("PerfUserName"));
								// As with the row bars, TaskPert must parse as an integer here.
								progress.setProgress(Integer.parseInt(rootJson.getJSONObject(0).getString("TaskPert")));
								imageLoader.displayImage(SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo", "imageServerUrl")
										+ rootJson.getJSONObject(0).getString("Pic"), Pic);
								// Applies the same thumbnail rules as the progress rows, here to
								// the header's image1 to image3 fields.
								if (rootJson.getJSONObject(0).getString("FilesNo").equals("")){
									image1.setVisibility(8);
									image2.setVisibility(8);
									image3.setVisibility(8);
								} else {
									image1.setVisibility(View.VISIBLE);
									image2.setVisibility(View.VISIBLE);
									image3.setVisibility(View.VISIBLE);
									String[] files = ArrayUtils.convertStrToArray2(rootJson.getJSONObject(0).getString("FilesNo"));
									if(files.length==2){
										image1.setVisibility(View.VISIBLE);
										image2.setVisibility(View.VISIBLE);
										image3.setVisibility(View.GONE);
										imageLoader.displayImage(SharedPreferecesUtil.getString(
												getApplicationContext(), "userinfo", "imageServerUrl")+files[0], image1,defaultDisplayImageOptions);
										imageLoader.displayImage(SharedPreferecesUtil.getString(
												getApplicationContext(), "userinfo", "imageServerUrl")+files[1], image2,defaultDisplayImageOptions);
									}else if(files.length==3){
										image1.setVisibility(View.VISIBLE);
										image2.setVisibility(View.VISIBLE);
										image3.setVisibility(View.VISIBLE);
										imageLoader.displayImage(SharedPreferecesUtil.getString(
												getApplicationContext(), "userinfo", "imageServerUrl")+files[0], image1,defaultDisplayImageOptions);
										imageLoader.displayImage(SharedPreferecesUtil.getString(
												getApplicationContext(), "userinfo", "imageServerUrl")+files[1], image2,defaultDisplayImageOptions);
										imageLoader.displayImage(SharedPreferecesUtil.getString(
												getApplicationContext(), "userinfo", "imageServerUrl")+files[2], image3,defaultDisplayImageOptions);
									}else{
										imageLoader.displayImage(SharedPreferecesUtil.getString(
												getApplicationContext(), "userinfo", "imageServerUrl")+rootJson.getJSONObject(0).getString("FilesNo"), image1,defaultDisplayImageOptions);
										image1.setVisibility(View.VISIBLE);
										image2.setVisibility(View.GONE);
										image3.setVisibility(View.GONE);
									}
								}
								// The listeners capture rootJson, so each tap re-reads FilesNo
								// from this reply. getString's checked JSONException has to be
								// caught inside onClick.
								image1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										try {
											startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls",rootJson.getJSONObject(0).getString("FilesNo")).putExtra("img", "image1"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								image2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										try {
											startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls",rootJson.getJSONObject(0).getString("FilesNo")).putExtra("img", "image2"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								image3.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										try {
											startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls",rootJson.getJSONObject(0).getString("FilesNo")).putExtra("img", "image3"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
					}
				});
	}
	/**
	 * Loads the progress reports into list for tab 1; callers clear list beforehand.
	 */
	public void taskprog() {
		RequestParams params = new RequestParams();
		params.put("method", "taskprog");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String response) {
						MyLogger.showloge("===" + response);
						showProgressDialog();
					}

					@Override
					public void onFinish(String response) {
						removeProgressDialog();
						// After the request, tips_image takes the place of listview when list has
						// no rows.
						if(list.size()==0){
							tips_image.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}else{
							tips_image.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onSuccess(JSONObject response) {
						MyLogger.showloge("===" + response);
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								// CountNum must be an integer string; if parsing fails, no rows
								// are added.
								sum=Integer.parseInt(response.getString("CountNum"));
								JSONArray rootJson = response.getJSONArray("Data");
								for (int i = 0; i < rootJson.length(); i++) {
									list.add(JsonUtil.jsonObj2Map(rootJson
											.getJSONObject(i)));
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
				});
	}
	/**
	 * Loads the discussion entries into list for tab 2 and refreshes the discussion tab's label
	 * from CountNum.
	 */
	public void taskdiscuss() {
		RequestParams params = new RequestParams();
		params.put("method", "taskdiscuss");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String response) {
						MyLogger.showloge("===" + response);
						showProgressDialog();
					}

					@Override
					public void onFinish(String response) {
						removeProgressDialog();
						if(list.size()==0){
							tips_image.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}else{
							tips_image.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(JSONObject response) {
						MyLogger.showloge("===" + response);
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								// The count comes from this reply's CountNum. A value of 4 gives
								// "任务讨论(4)" with the number in red, replacing the DiscussNum value
								// that taskview set.
								btn_dct2.setText(Html.fromHtml("任务讨论" + "<font color='red' >"+"(" + Integer.parseInt(response.getString("CountNum")) + ")"+"</font>"));
								sum=Integer.parseInt(response.getString("CountNum"));
								JSONArray rootJson = response.getJSONArray("Data");
								for (int i = 0; i < rootJson.length(); i++) {
									list.add(JsonUtil.jsonObj2Map(rootJson
											.getJSONObject(i)));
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
				});
	}
	/**
	 * Posts the Remark text as a new discussion entry. onClick rejects empty text before calling
	 * this.
	 */
	public void taskdiscadd() {
		RequestParams params = new RequestParams();
		params.put("method", "taskdiscadd");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		params.put("Remarks",Remark.getText().toString());
		// btn stays disabled while the post is pending and is re-enabled only in the non-"0"
		// success branch below.
		btn.setEnabled(false);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String response) {
						MyLogger.showloge("===" + response);
					}

					@Override
					public void onFinish(String response) {
					}

					@Override
					public void onSuccess(JSONObject response) {
						MyLogger.showloge("===" + response);
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
							} else {
								showToast(response.getString("Message"));
								// Clears the shared list before taskdiscuss appends the refreshed
								// entries, so the old rows are not shown twice.
								list.clear();
								Remark.setText("");
								btn.setEnabled(true);
								// Reloads the discussion tab, so the new entry and the updated
								// count appear without switching tabs.
								taskdiscuss();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
					}
				});
	}
	/**
	 * Revokes the task. Unlike the other requests, the task id goes in an "id" parameter.
	 */
	public void taskdelete() {
		RequestParams params = new RequestParams();
		params.put("method", "taskdelete");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", TaskId);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String response) {
						MyLogger.showloge("===" + response);
					}

					@Override
					public void onFinish(String response) {
					}

					@Override
					public void onSuccess(JSONObject response) {
						MyLogger.showloge("===" + response);
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
							} else {
								showToast(response.getString("Message"));
								// Result 1 tells the caller the task was revoked before this
								// screen closes.
								setResult(1);
								finish();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
					}
				});
	}
	public void doBack(View v) {
		finish();
	}
	/**
	 * Result code 2 from a screen started for a result is passed up to this screen's caller, and
	 * this screen closes; other codes change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 2:
			setResult(2);
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dct1:
			listview.setVisibility(View.VISIBLE);
			fileListview.setVisibility(View.GONE);
			btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);

			btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct2.setTextColor(getResources()
					.getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources()
					.getColor(R.color.maop_text_color));
			// list is cleared and the adapter notified before type changes and taskprog runs, so
			// stale discussion rows never show with progress labels.
			list.clear();
			adapter.notifyDataSetChanged();
			type=1;
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			// On the progress tab rLayout shows only while TaskPert is not "100"; on the
			// discussion tab it always shows.
			if(TaskPert.equals("100")){
				rLayout.setVisibility(View.GONE);
			}else{
				rLayout.setVisibility(View.VISIBLE);
			}
			taskprog();
			break;
		case R.id.btn_dct2:
			listview.setVisibility(View.VISIBLE);
			fileListview.setVisibility(View.GONE);
			
			
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);

			btn_dct1.setTextColor(getResources()
					.getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct3.setTextColor(getResources()
					.getColor(R.color.maop_text_color));
			// Same reset as the progress tab, then type 2 and a fresh taskdiscuss load.
			list.clear();
			adapter.notifyDataSetChanged();
			type=2;
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			rLayout.setVisibility(View.VISIBLE);
			taskdiscuss();
			break;
		case R.id.btn_dct3:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);

			btn_dct1.setTextColor(getResources()
					.getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources()
					.getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
			// The attachments tab only swaps which list is visible; filelist was already filled by
			// taskview, so no request is made.
			list.clear();
			type=3;
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			rLayout.setVisibility(View.GONE);
			// tips_image is hidden only when attachments exist; with none, it keeps whatever state
			// the previous tab left.
			if(filelist.size()!=0){
				tips_image.setVisibility(View.GONE);
			}
			listview.setVisibility(View.GONE);
			fileListview.setVisibility(View.VISIBLE);
			break;
		case R.id.btn1://任务上报
			// btn1 and btn2 open TaskReportActivity with request code 1 and flag 1 or 2; its
			// result arrives in onActivityResult.
			startActivityForResult(new Intent(this, TaskReportActivity.class).putExtra("TaskId", TaskId).putExtra("flag", 1), 1);
			break;
		case R.id.btn2:
			startActivityForResult(new Intent(this, TaskReportActivity.class).putExtra("TaskId", TaskId).putExtra("flag", 2), 1);
			break;
		case R.id.btn3://任务催办
			// The urge screen is started without asking for a result.
			startActivity(new Intent(this, TaskCuiBanActivity.class).putExtra("TaskId", TaskId));
			break;
		case R.id.btn4://任务撤销
			// Revoking asks for confirmation first. setCancelable(false) keeps the dialog up until
			// a button is pressed, and only the positive button calls taskdelete.
			new AlertDialog.Builder(this).setCancelable(false).setTitle("温馨提示")
			.setMessage("您确定要撤销吗?")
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
		case R.id.btn:// 讨论
			// Empty Remark text shows a toast and sends nothing.
			if (Remark.getText().toString().equals("")) {
				showToast("请输入内容");
				return;
			}
			taskdiscadd();
			break;
		default:
			break;
		}
	}
}
