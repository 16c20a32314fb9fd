/*
 * Builds and submits a vehicle-use request form. initData wires the views, fills the start and end
 * times, and prefills the form from intent extras when "number" is 1. It then starts two
 * asynchronous GET requests: paramlist loads the usage-type options, and usecaroldpath loads the
 * approver path used before. Approvers are kept in topList with a blank placeholder entry at the
 * end, which TopAdapter draws as an add button. Tapping the placeholder opens AddressBookActivity,
 * and onActivityResult adds the chosen person. On the submit button, onClick validates the fields,
 * joins the approver ids into sid and calls UseCarAdd, whose successful response closes the
 * screen.
 */
package com.pelsano.gwyc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.AddressBookActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.entity.CityModel;
import com.pelsano.utils.DateTimePickDialogUtil;
import com.pelsano.utils.MyLogger;
import com.pelsano.utils.TimeUtils;
import com.pelsano.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForCarActivity extends TopActivity implements View.OnClickListener{
	
	/**
	 * TimeStar and TimeEnd hold text in "yyyy-MM-dd HH:mm" form, and that text is sent to the
	 * server exactly as shown.
	 */
	TextView TimeStar ,TimeEnd,UsedType,ok_btn;
	EditText AddrStar,AddrEnd,Reason,AutoNo;
	LinearLayout beginLayout,endLayout,usedTypeLayout;
	
	SharedPreferences sharedPreferences;
	/**
	 * 横向滚动View
	 */
	private HorizontalListView hListView;
	/**
	 * topList is shared by reference with topAdapter, so each change here must be followed by
	 * notifyDataSetChanged to reach the list view.
	 */
	private ArrayList<CityModel> topList;
	private TopAdapter topAdapter;
	TextView time;
	/**
	 * id and ti hold the AuditNo and AuditName of the chosen usage type; only id is sent, as
	 * UsedType, and it stays "" until a type is picked or loaded.
	 */
	String id="";
	String ti="";
	/**
	 * Empty for a new request; in edit mode it is taken from the intent and sent as "id".
	 */
	String AutoFeeId="";
	/**
	 * ids and titles are parallel arrays filled by paramlist, and they stay null until that
	 * response is parsed.
	 */
	String [] ids =null;
	String[] titles=null;
	/**
	 * item is the index checked in the usage-type dialog, so reopening the dialog shows the last
	 * choice.
	 */
	int item=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_applyfor);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData(){
		sharedPreferences=getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView head_title=(TextView) findViewById(R.id.head_title);
		head_title.setText("用车申请");
		
		// The seeded list holds only the blank placeholder, so the add button shows before the
		// server path arrives.
		topList = new ArrayList<CityModel>();
		CityModel tops=new CityModel();
		tops.setPic("");
		tops.setRealName("");
		tops.setBgColor("");
		topList.add(tops);
		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		topAdapter = new TopAdapter(getApplication(), topList);
		hListView.setAdapter(topAdapter);
		
		beginLayout=(LinearLayout) findViewById(R.id.beginLayout);
		endLayout=(LinearLayout) findViewById(R.id.endLayout);
		usedTypeLayout=(LinearLayout) findViewById(R.id.usedTypeLayout);
		
		TimeStar=(TextView) findViewById(R.id.TimeStar);
		TimeEnd=(TextView) findViewById(R.id.TimeEnd);
		UsedType=(TextView) findViewById(R.id.UsedType);
		
		TimeStar.setText(TimeUtils.getNowTime("yyyy-MM-dd HH:mm"));
		TimeEnd.setText( TimeUtils.getNextTime("yyyy-MM-dd HH:mm"));
		
		ok_btn=(TextView) findViewById(R.id.ok_btn);
		time=(TextView) findViewById(R.id.time);
		// The day label is computed from the same default end and start times that were just
		// written above.
		time.setText( TimeUtils.getTwoDay(TimeUtils.getNextTime("yyyy-MM-dd HH:mm"), TimeUtils.getNowTime("yyyy-MM-dd HH:mm"))+"天");
		
		AddrStar=(EditText) findViewById(R.id.AddrStar);
		AddrEnd=(EditText) findViewById(R.id.AddrEnd);
		Reason=(EditText) findViewById(R.id.Reason);
		AutoNo=(EditText) findViewById(R.id.AutoNo);
		
		// A "number" of 1 marks editing an existing request; in that case UseCarAdd's success also
		// finishes CarDetailActivity.
		if(getIntent().getIntExtra("number", 0)==1){
			AutoFeeId=getIntent().getStringExtra("AutoFeeId");
			TimeStar.setText(getIntent().getStringExtra("timeStar"));
			TimeEnd.setText(getIntent().getStringExtra("timeEnd"));
			AddrStar.setText(getIntent().getStringExtra("addrStar"));
			AddrEnd.setText(getIntent().getStringExtra("addrEnd"));
			Reason.setText(getIntent().getStringExtra("reason"));
			AutoNo.setText(getIntent().getStringExtra("autoNo"));
		}
		hListView.setOnItemClickListener(new CityListOnItemClick());
		beginLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		usedTypeLayout.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
		
		// Both requests run asynchronously and their responses can arrive in either order; each
		// one touches separate state.
		paramlist();
		usecaroldpath();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, not requestCode; code 1 carries the extras AuditUser,
		// bgColor and AuditUserId.
		switch (resultCode) {
		case 1:
			int a=1;
			// The loop removes blank entries and sets a to 0 if the picked name is already listed.
			// Example: with [A, B, blank] and C picked, the blank is removed, then C and a new
			// blank are appended, giving [A, B, C, blank].
			for (int i = 0; i < topList.size(); i++) {
				if(topList.get(i).getRealName().equals("")){
					topList.remove(i);
				}else if(topList.get(i).getRealName().equals(data.getStringExtra("AuditUser"))){
					a=0;
				}
			}
			if(a==1){
				CityModel top=new CityModel();
				top.setRealName(data.getStringExtra("AuditUser"));
				top.setBgColor(data.getStringExtra("bgColor"));
				top.setUserId(data.getStringExtra("AuditUserId"));
				top.setPic("");
				topList.add(top);
				CityModel top2=new CityModel();
				top2.setPic("");
				top2.setRealName("");
				top2.setBgColor("");
				topList.add(top2);
				topAdapter.notifyDataSetChanged();
			}else{
				showToast("该审批人已经存在");
				CityModel top2=new CityModel();
				top2.setPic("");
				top2.setRealName("");
				top2.setBgColor("");
				topList.add(top2);
				topAdapter.notifyDataSetChanged();
				// On a duplicate, the placeholder is restored and the method returns without
				// calling super.onActivityResult.
				return;
			}
			
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void paramlist() {
		RequestParams params = new RequestParams();
		params.put("method", "paramlist");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("AuditType", "用车类型");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr"),params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// A Status of "0" shows the server message, opens LoginActivity and
							// exits the app's activities through SysApplication.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								 startActivity(new Intent(getApplicationContext(),LoginActivity.class));
								 SysApplication.getInstance().exit();
							}
							JSONArray rootJson = response.getJSONArray("Data");
						
							// If Data is empty, both arrays get length 0 and UsedType keeps its
							// text; if parsing throws, the arrays can stay null.
							ids = new String[rootJson.length()];
							titles = new String[rootJson.length()];
							for (int i = 0; i < rootJson.length(); i++) {
								ids[i]=rootJson.getJSONObject(i).getString("AuditNo");
								titles[i]=rootJson.getJSONObject(i).getString("AuditName");
							}
							// The first option becomes the default, so a request can be submitted
							// without opening the dialog.
							if(titles.length>=1){
								ti=titles[0];
								id=ids[0];
								UsedType.setText(""+titles[0]);
							}
							
						} catch (JSONException e) {
							// malformed responses are ignored
						}

					}

					@Override
					public void onFinish(String url) {
						
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}
				});

	}
	public void usecaroldpath() {
		RequestParams params = new RequestParams();
		params.put("method", "usecaroldpath");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr"),params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								 startActivity(new Intent(getApplicationContext(),LoginActivity.class));
								 SysApplication.getInstance().exit();
							}
							JSONArray rootJson = response.getJSONArray("Data");
							// The server path replaces the whole list, including the seeded
							// placeholder, so a new blank entry is appended after it.
							topList.clear();
							for (int i = 0; i < rootJson.length(); i++) {
								CityModel top=new CityModel();
								top.setRealName(rootJson.getJSONObject(i).getString("RealName"));
								top.setBgColor(rootJson.getJSONObject(i).getString("bgColor"));
								top.setUserId(rootJson.getJSONObject(i).getString("UserId"));
								top.setPic("");
								topList.add(top);
							}
							CityModel top2=new CityModel();
							top2.setPic("");
							top2.setRealName("");
							top2.setBgColor("");
							topList.add(top2);
							
							topAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// malformed responses are ignored
						}

					}

					@Override
					public void onFinish(String url) {
						
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}
				});

	}
	String sid;
	/**
	 * Reads sid, so it must run after onClick has built the approver path. It sends the type's
	 * AuditNo (id), not its title.
	 */
	public void UseCarAdd() {
		RequestParams params = new RequestParams();
		params.put("method", "UseCarAdd");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TimeStar", TimeStar.getText().toString());
		params.put("TimeEnd", TimeEnd.getText().toString());
		params.put("AddrStar", AddrStar.getText().toString());
		params.put("AddrEnd", AddrEnd.getText().toString());
		params.put("UsedType", id);
		params.put("AutoNo", AutoNo.getText().toString());
		params.put("Reason", Reason.getText().toString());
		params.put("AuditPath", sid);
		params.put("id", AutoFeeId);
	
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr"),params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
						// The progress dialog opened here is removed in the non-zero-status branch
						// and in onFailure.
						showProgressDialog("提交中...");
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								 startActivity(new Intent(getApplicationContext(),LoginActivity.class));
								 SysApplication.getInstance().exit();
							}else{
								// Re-enables the button that onClick disabled to block a duplicate
								// submit.
								ok_btn.setEnabled(true);
								removeProgressDialog();
								if(getIntent().getIntExtra("number", 0)==1){
									// Relies on the static CarDetailActivity.carDetailActivity
									// reference, which is used only in edit mode.
									CarDetailActivity.carDetailActivity.finish();
									ApplyForCarActivity.this.finish();
								}else{
									ApplyForCarActivity.this.finish();
								}
								
							}
							
						} catch (JSONException e) {
							// malformed responses are ignored
						}

					}

					@Override
					public void onFinish(String url) {
						
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
						ok_btn.setEnabled(true);
						removeProgressDialog();
					}
				});

	}
	
	public void doBack(View view) {
		finish();
	}
	class CityListOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
					CityModel city=topList.get(position);
					// A blank name marks the placeholder, which opens the contact picker with
					// request code 1; tapping any named approver removes it at once.
					if(city.getRealName().equals("")){
						startActivityForResult(new Intent(getApplicationContext(),AddressBookActivity.class).putExtra("flag", "car"), 1);
					}else{
						topList.remove(position);
						topAdapter.notifyDataSetChanged();
					}
		}
	}
	/**
	 * Each item is drawn in one of three ways, depending on pic and realName.
	 */
	public class TopAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<CityModel> list;

		public TopAdapter(Context context, List<CityModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_top_list_item1,
						null);
				holder = new ViewHolder();
				holder.text_view = (TextView) convertView
						.findViewById(R.id.text_view);
				holder.image_view = (ImageView) convertView
						.findViewById(R.id.image_view);
				holder.line = (TextView) convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With no picture and a name, the item shows the last two characters of the name on a
			// tinted badge. For example, a three-character name shows its last two characters, and
			// a one-character name shows itself, because Math.max clamps the start index at 0.
			if (list.get(position).getPic().equals("")) {
				if (!list.get(position).getRealName().equals("")) {
					holder.image_view.setVisibility(View.GONE);
					holder.text_view.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);

					String n = list.get(position).getRealName();
					n = n.substring(Math.max(0, n.length() - 2), n.length());
					holder.text_view.setText("" + n);
					GradientDrawable myGrad = (GradientDrawable) holder.text_view
							.getBackground();
					// bgColor must be a string that Color.parseColor accepts, such as "#RRGGBB";
					// otherwise it throws IllegalArgumentException.
					myGrad.setColor(Color.parseColor(list.get(position)
							.getBgColor()));
				} else {
					holder.image_view.setVisibility(View.VISIBLE);
					holder.text_view.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
					holder.image_view.setImageResource(R.drawable.gwyc_add_people);

				}
			} else {
				// A non-empty pic is loaded as a path relative to the stored imageServerUrl.
				holder.image_view.setVisibility(View.VISIBLE);
				holder.text_view.setVisibility(View.GONE);
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl") 
						+ list.get(position).getPic(),
						holder.image_view);
			}
			
			return convertView;
		}

		/**
		 * The holder is stored with setTag, so recycled rows skip the findViewById lookups.
		 */
		public final class ViewHolder {
			TextView text_view, line;
			ImageView image_view;
		}
	};
	public static boolean isCarnumberNO(String carnumber) {   
	       /**
	       车牌号格式：汉字 + 字母 + 5位字母、数字或下划线
	       */    
	   String carnumRegex = "^[\u4E00-\u9FA5]{1}[A-Za-z]{1}[A-Za-z_0-9]{5}$";   
	          if (TextUtils.isEmpty(carnumber)) return false;   
	         else return carnumber.matches(carnumRegex);  
	      }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			
		
			// The checks run in order and only the first failure is shown; compare_date returning
			// 1 is treated as the start being after the end.
			if(TimeUtils.compare_date(TimeStar.getText().toString(),TimeEnd.getText().toString())==1){
				showToast("开始时间不能大于截止时间");
			}else if(AddrStar.getText().toString().equals("")){
				showToast("始发地不能为空");
			}else if(AddrEnd.getText().toString().equals("")){
				showToast("目的地不能为空");
			}else if(AutoNo.getText().toString().equals("")){
				showToast("车牌号不能为空");
			}else if(AutoNo.getText().toString().trim().length()!=7){
				showToast("请输入正确的车牌号");
			}else if(Reason.getText().toString().equals("")){
				showToast("用车事由不能为空");
			}else if(topList.size()==1){
				showToast("请选择审批人");
			}else {
				// The last entry is treated as the placeholder and left out. For [A(u1), B(u2),
				// blank], the loop builds "u1|u2|" and the trailing pipe is cut, giving "u1|u2".
				if(topList.size()!=2){
					StringBuilder ids= new StringBuilder();
					for (int i = 0; i < topList.size()-1; i++) {
						ids.append(topList.get(i).getUserId()+"|");
					}
					sid = ids.toString().substring(0,ids.toString().length()-1);
				}else{
					// A size of 2 means one approver plus the placeholder, so its id is used on
					// its own.
					sid = topList.get(0).getUserId();
				}
				ok_btn.setEnabled(false);
				UseCarAdd();
				
			}
			
			
			break;
		case R.id.beginLayout:
			// The picker starts from the current start text and also receives the day-count view
			// and the end view.
			DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(ApplyForCarActivity.this, TimeStar.getText().toString());
			dateTimePicKDialog.dateTimePicKDialog1(TimeStar,time,TimeEnd);
			break;
		case R.id.endLayout:
			DateTimePickDialogUtil dateTimePicKDialog1=new DateTimePickDialogUtil(ApplyForCarActivity.this, TimeEnd.getText().toString());
			dateTimePicKDialog1.dateTimePicKDialog(TimeEnd,time,TimeStar);
			break;
		case R.id.usedTypeLayout:
			// Before paramlist has filled ids, tapping the type row does nothing.
			if(ids!=null){
				new AlertDialog.Builder(this).setTitle("请选择")
				// 设置图标
				.setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(titles, item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						// The choice updates the checked index, the title, the id that will be
						// sent and the label in one step.
						item=which;
						ti=titles[which];
						id=ids[which];
						UsedType.setText(""+titles[which]);
						dialog.dismiss();
					}
				}).show();
			}
			break;

		default:
			break;
		}
	}
}
