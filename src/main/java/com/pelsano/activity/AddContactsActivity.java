/*
 * Lets the user pick people from the server phone book and hands the selection back to the screen
 * that opened it. PhoneBook() loads contacts for the current search text into a letter-sectioned
 * list. Tapping a row toggles it in topList, which a horizontal strip shows, and tapping a strip
 * item removes it again. topList, idLists and checkNum change together, and checkNum feeds the
 * confirm label. The "number" intent extra decides what confirming does with the picks: return
 * them as a result, start a chat, or add them to a discussion.
 */
package com.pelsano.activity;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.email.WriteEmailActivity;
import com.pelsano.entity.CityModel;
import com.pelsano.gzrz.WorkNewReportActivity;
import com.pelsano.task.TaskReleaseActivity;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.HorizontalListView;
import com.pelsano.view.MyLetterListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddContactsActivity extends TopActivity implements View.OnClickListener{
	/**
	 * Maps a section letter to the list position of its first row; each new ListAdapter rebuilds
	 * it and the letter bar reads it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private ArrayList<CityModel> topList;
	private TopAdapter topAdapter;
	private BaseAdapter adapter;
	/**
	 * Indexed by list position; only positions that start a section hold a letter, and the rest
	 * stay null.
	 */
	private String[] sections;
	private Handler handler;
	private OverlayThread overlayThread;
	private HorizontalListView hListView;
	private ListView mCityLit;
	private MyLetterListView letterListView;
	private EditText searchText;
	private TextView overlay;
	SharedPreferences sharedPreferences;
	/**
	 * Parallel to topList: entry i is the imUserId of topList.get(i), passed to the chat library
	 * when starting or extending a discussion.
	 */
	List<String> idLists = new ArrayList<String>();
	private ArrayList<CityModel> mCityNames;
	ArrayList<CityModel> names = new ArrayList<CityModel>();
	/**
	 * Count of picks shown in the confirm label "确定(n)", adjusted by one on each pick or removal.
	 */
	private int checkNum = 0;
	private TextView add_text;
	/**
	 * Set from the search box before each reload; PhoneBook compares its reply against the current
	 * value.
	 */
	String QueryStr = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		SysApplication.getInstance().addActivity(this);
		TextView tv = (TextView)findViewById(R.id.head_title);
		tv.setText("添加人员");
		sharedPreferences = getSharedPreferences("userinfo", 0);
		mCityLit = (ListView)findViewById(R.id.city_list);
		add_text = (TextView)findViewById(R.id.add_text);
		add_text.setText("确定(" + checkNum + ")");
		hListView = (HorizontalListView)findViewById(R.id.hlistview);
		// The caller may pass its earlier selection as "clist". Those contacts start picked, so
		// checkNum and idLists are seeded from them, and isTrue marks their rows checked once the
		// list loads.
		topList = (ArrayList<CityModel>) getIntent().getSerializableExtra("clist");
		if(topList == null){
			topList = new ArrayList<CityModel>();
		}else{
			checkNum = topList.size();
			for (int i = 0; i < topList.size(); i++) {
				idLists.add(topList.get(i).getImUserId());
			}
			add_text.setText("确定(" + checkNum + ")");
		}
		// TopAdapter keeps the topList object itself, so adds and removes on topList show in the
		// strip after notifyDataSetChanged.
		topAdapter = new TopAdapter(getApplication(), topList);
		hListView.setAdapter(topAdapter);
		hListView.setOnItemClickListener(new TopOnItemClick());
		letterListView = (MyLetterListView)findViewById(R.id.cityLetterListView);
		searchText = (EditText)findViewById(R.id.searchText);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		// overlayThread is a Runnable posted on handler, so hiding the letter overlay runs on the
		// main thread.
		overlayThread = new OverlayThread();
		initOverlay();
		add_text.setOnClickListener(this);
		mCityLit.setOnItemClickListener(new CityListOnItemClick());
		searchText.addTextChangedListener(new TextChangedListener());
		PhoneBook();
	}
	
	
	/**
	 * Fetches the phone book filtered by QueryStr and puts the results in names, which is the same
	 * list as mCityNames. A reply for an older QueryStr is ignored.
	 */
	public void PhoneBook()//联系人列表
	{
		RequestParams params = new RequestParams();
		params.put("method", "PhoneBook");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		// Example: typing "z" then "zh" sends two requests. If the "z" reply lands after QueryStr
		// has become "zh", the check in onSuccess drops it before names is touched.
		final String query = QueryStr;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart(String url) 
			{
				showProgressDialog();
				MyLogger.showloge("==="+url);
			}
			@Override
			public void onSuccess(JSONObject response)
			{
				if(!query.equals(QueryStr)){
					return;
				}
				names.clear();
				try 
				{
					if("0".equals(response.getString("Status")))
					{
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					    SysApplication.getInstance().exit();
					}
					JSONArray rootJson = response.getJSONArray("Data");
					for(int i=0;i<rootJson.length();i++)
					{
						CityModel cityModel = new CityModel();
						// The flag is the string form of isTrue, so a contact already in topList
						// comes back checked after any new search.
						cityModel.setFlag(isTrue(rootJson.getJSONObject(i).getString("UserId"))+"");
						cityModel.setUserId(rootJson.getJSONObject(i).getString("UserId"));
						// Only the first character of PY is kept as the section key. An empty PY
						// throws here, and the whole load then drops to the catch below with the
						// failure toast.
						cityModel.setNameSort(rootJson.getJSONObject(i).getString("PY").substring(0, 1));
						cityModel.setRealName(rootJson.getJSONObject(i).getString("RealName"));
						cityModel.setPic(rootJson.getJSONObject(i).getString("Pic"));
						cityModel.setDeptName(rootJson.getJSONObject(i).getString("DeptName"));
						cityModel.setDutyName(rootJson.getJSONObject(i).getString("DutyName"));
						cityModel.setMobile(rootJson.getJSONObject(i).getString("Mobile"));
						// imUserId is optional: when it is absent the exception is swallowed and
						// the contact is still added, without an imUserId.
						try{
							cityModel.setImUserId(rootJson.getJSONObject(i).getString("imUserId"));
							}catch(Exception e){
								
							}
						cityModel.setBgColor(rootJson.getJSONObject(i).getString("bgColor"));
					names.add(cityModel);
					}
					mCityNames = names;
					// setAdapter builds a new ListAdapter, which also rebuilds alphaIndexer and
					// sections for this result.
					setAdapter(mCityNames);
				}  
				
				catch (Exception e) {
					MyLogger.showloge("===" + e);
					showToast("加载失败");
				}
			}
			@Override
			public void onFinish(String url) 
			{
				removeProgressDialog();
			}
		});
	}
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener
	{
		@Override
		public void onTouchingLetterChanged(final String s) 
		{
			// Letters with no rows in the current result are ignored. For a hit, the list jumps to
			// that section's first row and the overlay shows the letter.
			if(alphaIndexer.get(s) != null){
				int position = alphaIndexer.get(s);
				mCityLit.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the timer, so the overlay stays up for
				// 1500 ms after the last letter touched rather than the first.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
			
		}
	}
	
	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		// The overlay is a separate window view rather than part of the layout, so it floats over
		// the list.
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// NOT_TOUCHABLE and NOT_FOCUSABLE let touches and key input pass through to the activity;
		// TRANSLUCENT keeps the window background see-through.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	private class OverlayThread implements Runnable
	{
		@Override
		public void run() 
		{
			overlay.setVisibility(View.GONE);
		}
	}
	
	//返回
	public void doBack(View v)
	{
		finish();
	}
	@Override
	protected void onDestroy()
	{
		// A view added with WindowManager.addView is not part of the activity layout and would
		// leak its window. The pending hide is therefore cancelled and the overlay removed before
		// the activity is destroyed.
		handler.removeCallbacks(overlayThread);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}
	//列表
		class CityListOnItemClick implements AdapterView.OnItemClickListener {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3){
				CityModel cityModel = (CityModel)mCityLit.getAdapter().getItem(pos);
				// The holder comes from the clicked view's tag, set in ListAdapter.getView, so the
				// toggle acts on the checkbox the user sees.
				ListAdapter.ViewHolder holder= (ListAdapter.ViewHolder) arg1.getTag();
                holder.item_ck.toggle();
                cityModel.setFlag("true");
                if (!holder.item_ck.isChecked()) { 
                	cityModel.setFlag("false");
					// Unchecking drops topList entries whose UserId matches, and removes idLists
					// at the same index so the two lists stay aligned.
					for (int i = 0; i < topList.size(); i++) {
						if(cityModel.getUserId().equals(topList.get(i).getUserId())){
							topList.remove(i);
							if(idLists.size()!=0){
							idLists.remove(i);
							}
						}
					}
					checkNum -= 1;
                }else{
        			cityModel.setFlag("true");
        			// pos records the row position; TopOnItemClick finds the row by UserId instead.
        			cityModel.setPos(pos);
        			// Checking appends to topList and idLists together, so entry i of each refers
        			// to the same contact.
        			topList.add(cityModel);
        			idLists.add(cityModel.getImUserId());
        			checkNum += 1;
                }
				add_text.setText("确定(" + checkNum + ")");
				// Only the strip is refreshed here; the main list row already shows the toggled
				// checkbox.
				topAdapter.notifyDataSetChanged();
			}
		}
	/**
	 * Linear scan of topList by UserId, returning false for an empty selection. Example: with
	 * UserIds "7" and "9" picked, "9" gives true and "8" gives false.
	 */
	public boolean isTrue(String id)
	{
		boolean flag = false;
		for (int j = 0; j < topList.size(); j++) {
			if(topList.get(j).getUserId().equals(id)){
				flag = true;
				break;
			}
		}
		return flag;
	}
		//adapter设置
		private void setAdapter(List<CityModel> list){
			// A null list leaves the current adapter in place.
			if(list != null){
				adapter = new ListAdapter(this, list);
				mCityLit.setAdapter(adapter);
			}
		}
		
		class TextChangedListener implements TextWatcher
		{

			@Override
			public void afterTextChanged(Editable s) 
			{	
				// mCityNames is the list the bound ListAdapter holds, so clearing it empties the
				// rows before the new request. It stays null until the first successful load.
				if(mCityNames!=null){
					mCityNames.clear();
				}
				QueryStr=searchText.getText().toString();
				// Every text change sends a request; replies for earlier text are discarded in
				// PhoneBook.
				PhoneBook();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		}
		
		public class ListAdapter extends BaseAdapter 
		{
			private LayoutInflater inflater;
			private List<CityModel> list;
			public ListAdapter(Context context, List<CityModel> list) 
			{
				this.inflater = LayoutInflater.from(context);
				this.list = list;
				// Each new adapter replaces the activity's alphaIndexer and sections, so the
				// letter bar indexes the newest adapter's list.
				alphaIndexer = new HashMap<String, Integer>();
				sections = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					// 当前汉语拼音首字母
					String currentStr = list.get(i).getNameSort();
					// 上一个汉语拼音首字母，如果不存在为“ ”
					String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort() : " ";
					// A section starts wherever the letter differs from the previous row's.
					// Example: letters a, a, b give alphaIndexer {a:0, b:2} and sections [a, null,
					// b]. If a letter reappears later in the list, the later start overwrites it
					// in alphaIndexer.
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
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.contact_list_item, null);
					holder = new ViewHolder();
					holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
					holder.item_ck=(CheckBox)convertView.findViewById(R.id.item_ck);
					holder.alpha1 = (TextView) convertView.findViewById(R.id.alpha1);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.image_view = (ImageView)convertView.findViewById(R.id.image_view);
					holder.text_view = (TextView)convertView.findViewById(R.id.text_view);
					holder.mobile = (TextView)convertView.findViewById(R.id.mobile);
					holder.deptName = (TextView) convertView.findViewById(R.id.deptName);
					holder.dutyName = (TextView)convertView.findViewById(R.id.dutyName);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Without a picture, the row shows a text avatar on the contact's bgColor instead
				// of an image loaded from imageServerUrl plus Pic.
				if(list.get(position).getPic().equals("")){
					holder.image_view.setVisibility(View.GONE);
					holder.text_view.setVisibility(View.VISIBLE);
					if(!list.get(position).getRealName().equals("")){
						String name = list.get(position).getRealName();
						// 取名字的最后两个字
						String n=name.substring(Math.max(0, name.length()-2),name.length());
						// The Math.max bound keeps short names whole: a one-character name gives
						// substring(0, 1), while a three-character name gives its last two
						// characters.
						holder.text_view.setText(n+"");
						GradientDrawable p = (GradientDrawable)holder.text_view.getBackground();
						// The background is cast to GradientDrawable and filled per row.
						// Color.parseColor expects a value such as "#RRGGBB" and throws on text it
						// cannot parse.
						p.setColor(Color.parseColor(list.get(position).getBgColor()));
					}
				}else{
					holder.image_view.setVisibility(View.VISIBLE);
					holder.text_view.setVisibility(View.GONE);
					imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).getPic(), holder.image_view);
				}
				holder.name.setText(list.get(position).getRealName());
				holder.mobile.setText(list.get(position).getMobile());
				holder.deptName.setText(list.get(position).getDeptName());
				holder.dutyName.setText(list.get(position).getDutyName());
				// The checked state is set from the model flag on every bind, so a recycled view
				// never keeps a previous row's checkbox.
				holder.item_ck.setChecked(list.get(position).getFlag().equals("true"));
				// 当前汉语拼音首字母
				String currentStr = list.get(position).getNameSort();
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (position - 1) >= 0 ? list.get(position - 1).getNameSort() : " ";
				// The letter header and its companion view show only on a section's first row,
				// which is the position recorded in alphaIndexer.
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
			public final class ViewHolder {
				TextView alpha;
				TextView name;
				TextView alpha1;
				ImageView image_view;
				TextView text_view;
				public CheckBox item_ck;
				TextView mobile;
				TextView deptName;
				TextView dutyName;
			}
		}

		
			public class TopAdapter extends BaseAdapter 
			{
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
					ViewHolder holder = null;
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.contact_top_list_item, null);
						holder = new ViewHolder();
						holder.text_view = (TextView) convertView.findViewById(R.id.text_view);
						holder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// Same avatar rule as the main list: initials on bgColor when Pic is empty,
					// otherwise the image from the server.
					if(list.get(position).getPic().equals("")){
						holder.image_view.setVisibility(View.GONE);
						holder.text_view.setVisibility(View.VISIBLE);
						if(!list.get(position).getRealName().equals("")){
							String name = list.get(position).getRealName();
							// 取名字的最后两个字
							String n=name.substring(Math.max(0, name.length()-2),name.length());
							holder.text_view.setText(n+"");
							GradientDrawable p = (GradientDrawable)holder.text_view.getBackground();
							p.setColor(Color.parseColor(list.get(position).getBgColor()));
						}
					}else{
						holder.image_view.setVisibility(View.VISIBLE);
						holder.text_view.setVisibility(View.GONE);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).getPic(), holder.image_view);
					}
					return convertView;
				}
				public final class ViewHolder 
				{
					TextView text_view;
					ImageView image_view;
				}
		}
			class TopOnItemClick implements AdapterView.OnItemClickListener{

				//when click the item of hListView , cancel the checked item, then 
				//remove the item of hListView, add a new item of list 
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// arg2 is the position in the strip, which is also the index into topList and
					// idLists.
					CityModel cityModel = topList.get(arg2);
					cityModel.setFlag("false");
					cityModel.getPos();
					// The row in mCityNames with the same UserId gets the flag "false", so it
					// unchecks on redraw.
					for (int i = 0; i < mCityNames.size(); i++) {
						if(cityModel.getUserId().equals(mCityNames.get(i).getUserId())){
							mCityNames.get(i).setFlag("false");
						}
					}
					checkNum -= 1;
					add_text.setText("确定(" + checkNum + ")");
					//hListView, remove the item
					topList.remove(arg2);
					idLists.remove(arg2);
					topAdapter.notifyDataSetChanged();
					// Both adapters are refreshed: the strip loses the item and the main list
					// redraws the unchecked row.
					adapter.notifyDataSetChanged();
				}	
			}
			@Override
			public void onClick(View v) 
			{
				switch (v.getId()) 
				{
					case R.id.add_text://添加人员
					// Confirming with nothing picked only shows a toast and keeps the screen open.
					if(topList.size()==0){
						showToast("请选择人员");
						return;
					}
					// The "number" extra, default 0, selects the caller. With 0 or any value not
					// handled below, the button does nothing.
					if(getIntent().getIntExtra("number", 0)==1){//writeEmail
						// setResult does not start the class named in the intent; the caller
						// receives the intent as its result and reads the picks from "clist". Code
						// 1 is also used for task release, 2 for agree and 3 for a new report.
						Intent intent=new Intent(this,WriteEmailActivity.class).putExtra("clist", topList);
						setResult(1,intent);
						finish();
					}
				else if(getIntent().getIntExtra("number", 0)==2){//agree
						setResult(2,new Intent(this,AgreeActivity.class).putExtra("clist", topList));
						finish();
					}
				else if(getIntent().getIntExtra("number", 0)==3){//新建报告
						setResult(3,new Intent(this,WorkNewReportActivity.class).putExtra("clist", topList));
						finish();
					}
				else if(getIntent().getIntExtra("number", 0)==4){//发起聊天
						// One pick opens a private chat keyed by that contact's UserId; two or
						// more start a discussion with the imUserIds in idLists.
						if(topList.size()==1){
							RongIM.getInstance().startPrivateChat(this, topList.get(0).getUserId(), topList.get(0).getRealName());
							finish();
						}else{
							String title="";
							StringBuilder sb=new StringBuilder();
							for(int s=0;s<topList.size();s++){
								sb.append(topList.get(s).getRealName()+"，");
							}
							// Names are joined with "，" and the last separator is trimmed.
							// Example: picks A and B build "A，B，", which gives the title "A，B".
							title=sb.toString().substring(0, sb.toString().length()-1);
							RongIM.getInstance().createDiscussionChat(this,idLists,title);
							finish();	
						}
						
					}
				else if(getIntent().getIntExtra("number", 0)==5){//添加讨论组
					// The discussion id comes from the "targetId" extra. On success the screen
					// returns result code 22 with an empty intent; on error it shows a toast and
					// stays open.
					RongIM.getInstance().getRongIMClient().addMemberToDiscussion(getIntent().getStringExtra("targetId"),idLists,new RongIMClient.OperationCallback() {
						
						@Override
						public void onSuccess() {
							showToast("添加成功");
							setResult(22,new Intent());
							finish();
						}
						
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							showToast("人员已存在");
						}
					});
				}
				else if(getIntent().getIntExtra("number", 0)==6){//Task发布
					setResult(1,new Intent(this,TaskReleaseActivity.class).putExtra("clist", topList));
					finish();
				}
					break;
				}
				
			}
}
