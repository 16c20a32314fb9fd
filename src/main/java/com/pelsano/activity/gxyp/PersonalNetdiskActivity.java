/*
 * Shows one user's personal cloud-disk folder as a list and lets the user browse into folders,
 * search, select rows, create, rename, delete and upload entries. Every server call is an HTTP GET
 * to the "networkAddr" stored in "userinfo", carrying the saved UserId and Key with a "method"
 * name. folderlist appends the returned rows to the shared list that the adapter renders, so
 * callers clear the list before each reload. The folder path is kept as two parallel stacks,
 * strList for ids and nameList for titles; item clicks push onto them and both back paths pop
 * them. In edit mode a row's "flag" entry marks it as selected for the bulk rename and delete
 * tabs.
 */
package com.pelsano.activity.gxyp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.adapter.NetdiskAdapter;
import com.pelsano.activity.iosdialog.ActionSheetDialog;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalNetdiskActivity extends TopActivity implements View.OnClickListener{

	private EditText  searchText;
    private TextView all,edit;
    private RelativeLayout tab_layout1,tab_layout2,tab_layout3;
    private ImageView back_btn;
    RelativeLayout edit_Layout;
    private ListView    ListView;
    private CheckBox  allbox;
    /**
     * Rows the adapter renders: each map holds the server fields copied in folderlist plus a
     * "flag" entry of "true" or "false" for the selection state.
     */
    private ArrayList<HashMap<String, String>> list;
    NetdiskAdapter adapter;
    Button newBtn,uploadBtn;
    SharedPreferences  sharedPreferences;
    /**
     * Search text sent as QueryStr; afterTextChanged refreshes it on every edit of the search box.
     */
    String  QueryStr="";
    TextView  head_title;
    /**
     * flag is true while edit mode is on; it switches item clicks from opening entries to toggling
     * their checkboxes.
     */
    boolean flag=false,isCheack;
    /**
     * FId is the folder whose contents are listed and where uploads go, with "" meaning the top
     * level; ParentId is sent as the parent on creation, with "0" at the top level; FolderId is
     * sent as the entry to act on, and is empty when a brand-new folder is made.
     */
    String FolderId="",ParentId="0",FId="";
    /**
     * Holds the selected rows gathered by tab_layout2; that action goes on only when exactly one
     * row is selected.
     */
    ArrayList<HashMap<String, String>> alist =new ArrayList<HashMap<String, String>>();
	/**
	 * Folder ids opened from the top level, oldest first; nameList holds their titles at the same
	 * indexes.
	 */
	ArrayList<String> strList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();
	private int checkNum; // 记录选中的条目数量
	/**
	 * Counts folderlist calls so that a response can tell whether a newer listing was requested
	 * after it.
	 */
	private int listRequest;
	/**
	 * Uses the file icon while loading, for an empty URL and on failure, and caches images in
	 * memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ico_file).showImageForEmptyUri(R.drawable.ico_file)
			.showImageOnFail(R.drawable.ico_file).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_share);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list=new ArrayList<HashMap<String,String>>();
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		head_title=(TextView) findViewById(R.id.head_title);
		head_title.setText("个人云盘");
		newBtn=(Button) findViewById(R.id.newBtn);
		uploadBtn=(Button) findViewById(R.id.uploadBtn);
		back_btn=(ImageView) findViewById(R.id.back_btn);
		edit=(TextView) findViewById(R.id.edit_btn);
		searchText=(EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextChangedListener());
		all=(TextView) findViewById(R.id.all_btn);
		allbox=(CheckBox) findViewById(R.id.all_box);
		edit_Layout=(RelativeLayout) findViewById(R.id.edit_Layout);
		ListView=(ListView) findViewById(R.id.listview);
		tab_layout1=(RelativeLayout) findViewById(R.id.tab_layout1);
		tab_layout2=(RelativeLayout) findViewById(R.id.tab_layout2);
		tab_layout3=(RelativeLayout) findViewById(R.id.tab_layout3);
		// Extends the shared adapter's row view with a thumbnail and a per-row operations button;
		// position is captured as final so the dialogs opened later act on that row.
		adapter = new NetdiskAdapter( list ,PersonalNetdiskActivity.this) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				 View v = super.getView(position, convertView, parent);
				 ImageView  pic=(ImageView) v.findViewById(R.id.pic);
				 // The thumbnail URL is the stored image server address with the row's
				 // FilesExtName appended, so the icon depends on the file extension.
				 PersonalNetdiskActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+PersonalNetdiskActivity.this.list.get(position).get("FilesExtName"), pic,defaultDisplayImageOptions);
				 ImageView imgBtn=(ImageView) v.findViewById(R.id.imgBtn);
				 imgBtn.setOnClickListener(new View.OnClickListener() {
					 //操作
					@Override
					public void onClick(View v) {
						// The operations sheet can't be dismissed by touching outside; its items
						// are rename and delete.
						ActionSheetDialog menudialog=new ActionSheetDialog(PersonalNetdiskActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false);
			  			menudialog.addSheetItem("重命名",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			  				@Override
			  				public void onClick(int which) {
			  					final EditText inputServer = new EditText(PersonalNetdiskActivity.this);
			  					inputServer.setText(PersonalNetdiskActivity.this.list.get(position).get("FilesName"));
			  					inputServer.setSelection(inputServer.length());
			  					AlertDialog.Builder builder = new AlertDialog.Builder(PersonalNetdiskActivity.this);
			  					builder.setTitle("新建文件夹").setIcon(android.R.drawable.ic_dialog_info)
			  							.setView(inputServer).setPositiveButton("确定",
			  									new DialogInterface.OnClickListener() {
			  										@Override
			  										public void onClick(
			  												DialogInterface dialog,
			  												int which) {
			  											if ("".equals(inputServer.getText().toString())) {
			  												showToast("请先输入文件夹名称");
			  											} else {
			  												// Setting FolderId to this row's id makes
			  												// createfolder send an existing entry's id with the
			  												// new name.
			  												FolderId=PersonalNetdiskActivity.this.list.get(position).get("FolderId");
			  												createfolder(inputServer.getText().toString());
			  											}
			  										}
			  									}).setNegativeButton("取消", null);
			  					builder.show();	
			  				}
			  			}).addSheetItem("删除",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			  				@Override
			  				public void onClick(int which) {
			  					new AlertDialog.Builder(PersonalNetdiskActivity.this)
								.setMessage("确定是否删除？")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which){
												// The server delete is sent first, then the row is
												// removed from the local list at once, without
												// waiting for the reply; the select-all box and
												// count are reset because the rows have changed.
												filedel(PersonalNetdiskActivity.this.list.get(position).get("FolderId"));
												PersonalNetdiskActivity.this.list.remove(position);
												allbox.setChecked(false);
												checkNum=0;
												adapter.notifyDataSetChanged();
											}
										}).setNegativeButton("取消", null)
								.show();
			  				}
			  			}).show();
					}
				 });
				return v;
			}

		};
		ListView.setAdapter(adapter);
		ListView.setOnItemClickListener(new ListOnItemClickListener());
		edit.setOnClickListener(this);
		all.setOnClickListener(this);
		tab_layout1.setOnClickListener(this);
		tab_layout2.setOnClickListener(this);
		tab_layout3.setOnClickListener(this);
		allbox.setOnClickListener(this);
		newBtn.setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
	    folderlist();
		
	}
	/**
	 * 文件夹列表
	 */
	public void folderlist(){
		RequestParams params=new RequestParams();
		params.put("method", "myfolderlist");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		params.put("FolderId",FId);
		// Each call takes a new number; the callback compares it with the current counter to find
		// out whether it is still the latest request.
		final int request = ++listRequest;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				// A reply to an older request is dropped. For example, typing two letters quickly
				// sends requests 1 and 2; if reply 1 arrives after request 2 was sent, its rows
				// are not appended.
				if (request != listRequest) {
					return;
				}
				try {
					// Status "0" is treated as a session failure: the server message is shown, the
					// login screen is started and the application's activities are closed.
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					// Rows are appended, not replaced, so callers must clear list before calling
					// folderlist or the old rows stay.
					JSONArray data= response.getJSONArray("Data");
					for (int i = 0; i < data.length(); i++) {
						HashMap<String, String> vals = new HashMap<String, String>();
						vals.put("FolderId", data.getJSONObject(i).getString("FolderId"));
						vals.put("Pid", data.getJSONObject(i).getString("Pid"));
						vals.put("FilesName", data.getJSONObject(i).getString("FilesName"));
						vals.put("isFolder", data.getJSONObject(i).getString("isFolder"));
						vals.put("FilesPath", data.getJSONObject(i).getString("FilesPath"));
						vals.put("FolderSize", data.getJSONObject(i).getString("FolderSize"));
						vals.put("TypeName", data.getJSONObject(i).getString("TypeName"));
						vals.put("FilesExtName", data.getJSONObject(i).getString("FilesExtName"));
						vals.put("CreatDate", data.getJSONObject(i).getString("CreatDate"));
						// Every fetched row starts unselected.
						vals.put("flag","false");
						list.add(vals);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
			}

			@Override
			public void onFinish(String url) {

			}

		});
	}
	/**
	 * 新建文件夹
	 */
	public void createfolder(String FilesName){
		RequestParams params=new RequestParams();
		params.put("method", "createmyfolder");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("FolderId",FolderId);
		params.put("ParentId",ParentId);
		params.put("FilesName",FilesName);
		params.put("Extension","folder");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					if("0".equals(response.getString("Status"))){
						showToast("新建失败");
					}else{
						showToast("新建成功");
						// After a successful create or rename the list is cleared and reloaded, so
						// it shows the server's version of the folder.
						list.clear();
						folderlist();
					}
				} catch (JSONException e) {
					showToast("新建失败");
					list.clear();
					folderlist();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
			}

			@Override
			public void onFinish(String url) {

			}

		});
	}
	/**
	 * 删除
	 */
	
	public void filedel(String ids){
		// Sends one id or a comma-separated list of ids. A plain success changes nothing here
		// because callers have already removed the rows locally; on Status "0", a parse error or a
		// network failure the folder is reloaded to restore the server's state.
		RequestParams params=new RequestParams();
		params.put("method", "myfiledel");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id",ids);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				System.out.println("==="+url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.println("==="+response);
				try {
					if("0".equals(response.getString("Status"))){
						showToast("删除失败");
						list.clear();
						folderlist();
					}
				} catch (JSONException e) {
					showToast("删除失败");
					list.clear();
					folderlist();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
				list.clear();
				folderlist();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled and consumed by returning true, so the key-up is
		// not handled here a second time.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// At the top level Back leaves the screen; one level deep it resets to the
				// top-level ids and title; deeper it moves to the parent. For example, strList [A,
				// B] becomes [A] with FId and ParentId set to A and the title set to nameList[0].
				if (strList.size() == 0) {
					finish(); // 返回
				} else if (strList.size() ==1){
					FId="";//查看id
					ParentId="0";//新建id
					head_title.setText("个人云盘");
					nameList.clear();
					list.clear();
					strList.clear();
				    folderlist();
				} else {
					FId=strList.get(strList.size() - 2 );//查看id
					ParentId=strList.get(strList.size() - 2 );//新建id
					head_title.setText(nameList.get(nameList.size()-2));
					nameList.remove(nameList.size()-1);
					list.clear();
					strList.remove(strList.size() - 1);
					folderlist();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void doBack(View v) {
		if (strList.size() == 0) {
			finish(); // 返回
		} else if (strList.size() ==1){
			FId="";//查看id
			ParentId="0";//新建id
			head_title.setText("个人云盘");
			nameList.clear();
			list.clear();
			strList.clear();
		    folderlist();
		} else {
			FId=strList.get(strList.size() - 2 );//查看id
			ParentId=strList.get(strList.size() - 2);//新建id
			head_title.setText(nameList.get(nameList.size()-2));
			nameList.remove(nameList.size()-1);
			list.clear();
			strList.remove(strList.size() - 1);
			folderlist();
		}
}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // The upload screen is started with request code 1; a result code of 1 makes the current
	   // folder reload.
	   if(resultCode==1){
		   list.clear();
		   folderlist();
	   }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn:
		    // Leaving edit mode hides the edit bar and the select-all control and shows the back
		    // button and the MainNetdiskActivity panel again; entering edit mode does the
		    // opposite.
		    if(flag){
		    	edit.setText("编辑");
		    	edit_Layout.setVisibility(View.GONE);
		    	 flag=false;
		    	 adapter.setFlag(false);
		       	 adapter.notifyDataSetChanged();
		    	back_btn.setVisibility(View.VISIBLE);
		       all.setVisibility(View.GONE);
		       MainNetdiskActivity.main_netdisk.setVisibility(View.VISIBLE);
		    }else{
		    	edit.setText("取消");
		    	edit_Layout.setVisibility(View.VISIBLE);
		       	flag=true;
		       	adapter.setFlag(true);
		       	adapter.notifyDataSetChanged();
		    	back_btn.setVisibility(View.GONE);
		       all.setVisibility(View.VISIBLE);
		       MainNetdiskActivity.main_netdisk.setVisibility(View.GONE);
		    }	
			break;
		case R.id.all_btn:
			// The checkbox state is read once before the loop: if it was unchecked every row is
			// marked selected and checkNum becomes list.size(); otherwise every row is cleared and
			// the box unchecked.
			isCheack=allbox.isChecked();
			for (int i = 0; i < list.size(); i++) {
				if (!isCheack) {
					list.get(i).put("flag", "true");
					allbox.setChecked(true);
					checkNum=list.size();
					adapter.notifyDataSetChanged();
				} else {
					list.get(i).put("flag", "false");
					allbox.setChecked(false);
					checkNum=checkNum-1;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.all_box:
			// Copies the select-all checkbox state to every row, so the count is either all rows
			// or zero.
			for (HashMap<String, String> map : list) {
				map.put("flag", allbox.isChecked() ? "true" : "false");
			}
			checkNum = allbox.isChecked() ? list.size() : 0;
			adapter.notifyDataSetChanged();
			break;
		case R.id.newBtn:
			     final EditText inputServer = new EditText(this);
			     inputServer.setText("新建文件夹");
			     inputServer.setSelection(inputServer.length());
					AlertDialog.Builder builder = new AlertDialog.Builder(PersonalNetdiskActivity.this);
					builder.setTitle("新建文件夹").setIcon(android.R.drawable.ic_dialog_info)
							.setView(inputServer).setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if ("".equals(inputServer.getText().toString())) {
												showToast("请先输入文件夹名称");
											} else {
												// An empty FolderId asks the server for a new folder
												// under ParentId instead of acting on an existing
												// entry.
												FolderId="";
												createfolder(inputServer.getText().toString());
											}
										}
									}).setNegativeButton("取消", null);
					builder.show();	
			
			break;
		case R.id.uploadBtn:
			// The current folder id goes with the upload, so the file lands in the folder being
			// viewed.
			startActivityForResult(
					new Intent(this, UpLoadActivity.class).putExtra("FId",
							FId).putExtra("number", 2),1);
			break;
		case R.id.tab_layout2:
			// Gathers the rows marked "true"; an empty or multiple selection shows a message and
			// stops before the dialog opens.
			alist.clear();
			for (HashMap<String, String> map : list) {
				if (map.get("flag").equals("true")) {
					alist.add(map);
				}
			}
			if(alist.size()==0){
				showToast("请先选择！");
				return;
			}
			
			if(alist.size()>1){
				showToast("请选择一项！");
				alist.clear();
				return;
			}
			
		     final EditText inputServer1 = new EditText(this);
			 inputServer1.setText(alist.get(0).get("FilesName"));
		     inputServer1.setSelection(inputServer1.length());
				AlertDialog.Builder builder1 = new AlertDialog.Builder(PersonalNetdiskActivity.this);
				builder1.setTitle("新建文件夹").setIcon(android.R.drawable.ic_dialog_info)
						.setView(inputServer1).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										if ("".equals(inputServer1.getText().toString())) {
											showToast("请先输入文件夹名称");
										} else {
											// alist.get(0) is the single selected row checked
											// above.
											FolderId=alist.get(0).get("FolderId");
											createfolder(inputServer1.getText().toString());
										}
									}
								}).setNegativeButton("取消", null);
				builder1.show();	
			
			break;
		case R.id.tab_layout3:
			final StringBuilder ids=new StringBuilder();
			// The ids of the selected rows are collected here. The rows are removed through an
			// iterator only once the deletion is confirmed.
			Iterator<HashMap<String, String>> it = list.iterator();
			while (it.hasNext()) {
				HashMap<String, String> map = it.next();
				if (map.get("flag").equals("true")) {
					ids.append(map.get("FolderId")).append(",");
					}
				}
			// An empty id string means no row is marked, so no dialog is shown.
			if("".equals(ids.toString())){
				showToast("请先选择要删除的项！");
				return;
			}
			new AlertDialog.Builder(PersonalNetdiskActivity.this)
			.setMessage("确定是否删除？")
			.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which){
							// Selected rows are removed locally only after the user confirms;
							// cancelling leaves both the list and the selection untouched.
							Iterator<HashMap<String, String>> rows = list.iterator();
							while (rows.hasNext()) {
								if ("true".equals(rows.next().get("flag"))) {
									rows.remove();
								}
							}
							// Drops the trailing comma left by the collecting loop. For example,
							// rows with ids 5 and 9 give "5,9," and the request sends "5,9".
							filedel(ids.toString().substring(0,ids.length() - 1));
							allbox.setChecked(false);
							checkNum=0;
							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton("取消", null)
			.show();
			
			break;
		default:
			break;
		}
	}
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				if (flag) {
					// In edit mode the row's checkbox is reached through the ViewHolder tag;
					// toggling it and setting the row's "flag" keep the view and the data in
					// agreement, and checkNum moves by one either way.
					NetdiskAdapter .ViewHolder holder = (NetdiskAdapter .ViewHolder) view.getTag();
					holder.item_cb.toggle(); // 将CheckBox的选中状况记录下来
                    if(holder.item_cb.isChecked()){
                    list.get(position).put("flag","true");
                    checkNum++;
                    }else{
                    list.get(position).put("flag","false");
                    checkNum--;
                    }
				} else {
					// An isFolder value of 1 opens the folder: its id becomes both the listing and
					// parent id and is pushed with its name onto the path stacks before the
					// reload. Any exception in this handler, such as a non-numeric isFolder, is
					// caught and the click does nothing.
					if(Integer.parseInt(list.get(position).get("isFolder"))==1){
						FId=list.get(position).get("FolderId");//查看id
						ParentId=list.get(position).get("FolderId");//新建id
						strList.add(FId);
						head_title.setText(list.get(position).get("FilesName"));
						nameList.add(list.get(position).get("FilesName"));
						list.clear();
						folderlist();
					}else{
                         // Only the type names "png" and "jpg" open the image viewer with
                         // FilesPath as its URL; every other file opens ContentActivity with its
                         // name as title and FilesPath as URL.
                         if("png".equals(list.get(position).get("TypeName"))||"jpg".equals(list.get(position).get("TypeName"))){
                        	 startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls",
        							list.get(position).get("FilesPath")).putExtra("img", "image1"));
                         }else{
                        	 startActivity(new Intent(PersonalNetdiskActivity.this, ContentActivity.class)
 							.putExtra("title", list.get(position).get("FilesName"))
 							.putExtra("url", list.get(position).get("FilesPath")).putExtra("type", 0));
                         }
						}
				}
			} catch (Exception e) {
			}
		}

	}
	class TextChangedListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit of the search box clears the rows and requests a filtered listing of the
			// current folder; the request counter makes only the newest reply fill the list.
			list.clear();
			QueryStr=searchText.getText().toString();
			folderlist();
		}
	}

}
