/*
 * Shows the signed-in user's phone book as a letter-grouped list that can be searched and scrolled
 * by letter, and either returns a picked person to the calling screen or opens their details.
 * PhoneBook sends the current QueryStr to the server; its response builds CityModel rows, which
 * setAdapter wraps in a new ListAdapter. The adapter's constructor rebuilds the shared
 * alphaIndexer and sections, which the letter bar then uses to jump and to show a floating overlay
 * letter. Each search keystroke clears the shown rows and starts a new request, and responses for
 * an older query are ignored.
 */
package com.pelsano.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.entity.CityModel;
import com.pelsano.gwyc.ApplyForCarActivity;
import com.pelsano.kqdk.TitleRightActivity;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.MyLetterListView;
import com.pelsano.wcdj.AtteOutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:通讯录列表
 */
public class AddressBookActivity extends TopActivity{
	private ListView mCityLit;
	private MyLetterListView letterListView;
	/**
	 * Maps a section letter to the position of the first row in its run; replaced whenever a new
	 * ListAdapter is built.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Has one slot per row, but only a run's first position holds its letter; the other slots stay
	 * null.
	 */
	private String[] sections;
	private Handler handler;
	private OverlayThread overlayThread;
	/**
	 * Points to the same list as names once a response is shown, so clearing one clears both.
	 */
	private ArrayList<CityModel> mCityNames;
	private TextView overlay;
	private BaseAdapter adapter;
	private EditText searchText;
	SharedPreferences sharedPreferences;
	ArrayList<CityModel> names = new ArrayList<CityModel>();
	/**
	 * Search text sent with each request; PhoneBook's response handler compares it against the
	 * text captured when that request was sent.
	 */
	String QueryStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.city_list);
		SysApplication.getInstance().addActivity(this);  
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		// Only the "spr" and "atte" callers get a back button; every other flag hides it.
		if(getIntent().getStringExtra("flag").equals("spr")||getIntent().getStringExtra("flag").equals("atte")){
			back_btn.setVisibility(View.VISIBLE);
		}else{
			back_btn.setVisibility(View.GONE);
		}
		TextView head_title =(TextView)findViewById(R.id.head_title);
		head_title.setText(getString(R.string.phone_book));
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mCityLit = (ListView) findViewById(R.id.city_list);
		searchText = (EditText)findViewById(R.id.searchText);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The overlay window must exist before any letter touch, because the letter listener
		// writes into it.
		initOverlay();
		mCityLit.setOnItemClickListener(new CityListOnItemClick());
		searchText.addTextChangedListener(new TextChangedListener());
		// The first load runs with an empty QueryStr.
		PhoneBook();
	}
	
	public void PhoneBook() {	
		RequestParams params = new RequestParams();
		params.put("method","PhoneBook");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		// Captures the query this request was sent with, so a late response can be recognised as
		// stale.
		final String query = QueryStr;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr"),params,new JsonHttpResponseHandler() {
			public void onStart(String urlString) {
				showProgressDialog();
				MyLogger.showloge("==="+urlString);
			}
			public void onSuccess(org.json.JSONObject response) {
				// For example, typing "z" then "zh" sends two requests; if the "z" response
				// arrives after QueryStr became "zh", it is dropped and cannot overwrite the newer
				// list.
				if (!query.equals(QueryStr)) {
					return;
				}
				try {
					 if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(),LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					JSONArray rootJson = response.getJSONArray("Data");
					ArrayList<CityModel> rows = new ArrayList<CityModel>();

					for (int i = 0; i < rootJson.length(); i++) {
						CityModel cityModel = new CityModel();
						cityModel.setUserId(rootJson.getJSONObject(i).getString("UserId"));
						// Only the first character of the pinyin string becomes the row's section
						// letter.
						cityModel.setNameSort(rootJson.getJSONObject(i).getString("PY").substring(0, 1));
						cityModel.setRealName(rootJson.getJSONObject(i).getString("RealName"));
						cityModel.setPic(rootJson.getJSONObject(i).getString("Pic"));
						cityModel.setDeptName(rootJson.getJSONObject(i).getString("DeptName"));
						cityModel.setDutyName(rootJson.getJSONObject(i).getString("DutyName"));
						cityModel.setMobile(rootJson.getJSONObject(i).getString("Mobile"));
						cityModel.setBgColor(rootJson.getJSONObject(i).getString("bgColor"));
						// New rows are collected in a list of their own for this response.
						rows.add(cityModel);
					}
					// The new rows replace both references, and a fresh adapter recomputes the
					// letter index for them.
					names = rows;
					mCityNames = names;
					setAdapter(mCityNames);
				} catch (Exception e) {
				}
			};
			 public void onFinish(String rawJsonResponse) {
				 removeProgressDialog();
			 };
		});
	}
	
	/**
	 * 设置adapter
	 *
	 * @param list
	 */
	private void setAdapter(List<CityModel> list) {
		// A null list leaves the current adapter and rows in place.
		if(list !=null){
			adapter = new ListAdapter(this, list);
			mCityLit.setAdapter(adapter);
		}
		
	}

	/**
	 * ListView
	 *
	 *
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CityModel> list;

		public ListAdapter(Context context, List<CityModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;

			// Rebuilding here keeps the letter index in step with the rows this adapter shows.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = list.get(i).getNameSort();
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort() : " ";
				// A run starts wherever the letter differs from the row before. For sorts
				// "a","a","b" this gives alphaIndexer {a:0, b:2} and sections [a, null, b]. If a
				// letter appears again in a later run, that later start overwrites the earlier
				// one.
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getNameSort();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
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
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.alpha1 = (TextView) convertView.findViewById(R.id.alpha1);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
				holder.text_view = (TextView) convertView.findViewById(R.id.text_view);
				holder.mobile = (TextView)convertView.findViewById(R.id.mobile);
				holder.deptName = (TextView)convertView.findViewById(R.id.deptName);
				holder.dutyName = (TextView)convertView.findViewById(R.id.dutyName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows without a picture show a text badge; both visibilities are set in every branch,
			// since a recycled view may still carry the other state.
			if(list.get(position).getPic().equals("")){
				holder.image_view.setVisibility(View.GONE);
				holder.text_view.setVisibility(View.VISIBLE);
				if(!list.get(position).getRealName().equals("")){
					String name;	
					name = list.get(position).getRealName();
					// 取姓名最后两个字，不足两个字时取全部
					String n = name.substring(Math.max(0, name.length() - 2), name.length());
					holder.text_view.setText(n+"");
					GradientDrawable p = (GradientDrawable) holder.text_view.getBackground();
					// The badge background takes the row's bgColor, parsed as an Android colour
					// string.
					p.setColor(Color.parseColor(list.get(position).getBgColor()));
				}else{
					holder.text_view.setText("");
				}
			}else{
				holder.image_view.setVisibility(View.VISIBLE);
				holder.text_view.setVisibility(View.GONE);
				// The picture URL is the stored image server prefix with the row's Pic appended.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl")+list.get(position).getPic(), holder.image_view);
			}
			holder.name.setText(list.get(position).getRealName());
			holder.mobile.setText(list.get(position).getMobile());
			holder.deptName.setText(list.get(position).getDeptName());
			holder.dutyName.setText(list.get(position).getDutyName());

			String currentStr = list.get(position).getNameSort();
			String previewStr = (position - 1) >= 0 ? list.get(position - 1).getNameSort() : " ";
			// Uses the same previous-row rule as the index, so a header letter appears exactly at
			// the positions stored in alphaIndexer.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha1.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr.toUpperCase());
			} else {
				holder.alpha.setVisibility(View.GONE);
				holder.alpha1.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView alpha1;
			TextView name;
			ImageView image_view;
			TextView text_view;
			TextView mobile;
			TextView deptName;
			TextView dutyName;
		}
	}


	@SuppressLint("InflateParams") 
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay floats in its own window that neither takes focus nor receives touches, so
		// the list and letter bar underneath stay usable.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// This added view is removed again in onDestroy.
		windowManager.addView(overlay, lp);
	}

	/**
	 * ListView的点击监听事件
	 *
	 *
	 */
	class CityListOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// Reads the row through the adapter, so the position refers to the list as currently
			// shown.
			CityModel cityModel = (CityModel) mCityLit.getAdapter().getItem(pos);
			// The flag decides the outcome: "spr", "atte" and "car" return result code 1 and
			// "newReport" returns 2. Each carries the picked name and user id, and "car" also
			// sends bgColor. The screen then closes.
			if(getIntent().getStringExtra("flag").equals("spr")){	
				setResult(1, new Intent(AddressBookActivity.this,AtteOutActivity.class)
				.putExtra("AuditUser", cityModel.getRealName())
				.putExtra("AuditUserId", cityModel.getUserId()));
				AddressBookActivity.this.finish();	
			}else if(getIntent().getStringExtra("flag").equals("atte")){
				setResult(1, new Intent(AddressBookActivity.this,TitleRightActivity.class)
				.putExtra("AuditUser", cityModel.getRealName())
				.putExtra("AuditUserId", cityModel.getUserId()));
				AddressBookActivity.this.finish();
			}else if(getIntent().getStringExtra("flag").equals("newReport")){
				setResult(2, new Intent(AddressBookActivity.this,TitleRightActivity.class)
				.putExtra("AuditUser", cityModel.getRealName())
				.putExtra("AuditUserId", cityModel.getUserId()));
				AddressBookActivity.this.finish();	
			}else if(getIntent().getStringExtra("flag").equals("car")){	
				setResult(1, new Intent(AddressBookActivity.this,ApplyForCarActivity.class)
				.putExtra("AuditUser", cityModel.getRealName())
				.putExtra("AuditUserId", cityModel.getUserId())
				.putExtra("bgColor", cityModel.getBgColor()));
				AddressBookActivity.this.finish();	
			}else{
				// Any other flag keeps this screen open and opens the detail screen, passing the
				// user id as FilesId.
				startActivity(new Intent(AddressBookActivity.this, AddressBookDetailActivity.class).putExtra("FilesId", cityModel.getUserId()));
			}
		}
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Before the first response the index is empty, so a letter touch does nothing; the
			// same happens for letters with no rows.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mCityLit.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first means quick letter changes keep the overlay up
				// until 1.5 seconds after the last change.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	class TextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if(mCityNames !=null ){
				// Because mCityNames is the same list as names, this also empties names. The
				// adapter is told so the list view stays in step.
				mCityNames.clear();
				adapter.notifyDataSetChanged();
			}			
			QueryStr = searchText.getText().toString();
			// A request goes out on every text change, and the stale-query check in the response
			// keeps only the latest result.
			PhoneBook();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}
	}
	
	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}

	public void doBack(View view) {
		finish();
	}

}
