/*
 * Shows a shared cloud-disk folder listing fetched from a server. The user can browse into
 * folders, open images or other files and search, and when the server reports role 1 the user can
 * also create, rename, upload and delete entries. Rows live in list as string maps; each change
 * clears that list and calls folderlist, which appends the server's rows and refreshes the
 * adapter. Navigation keeps two parallel stacks, strList of folder ids and nameList of titles,
 * which the back key and doBack pop one level at a time. Edit mode, toggled by the edit button,
 * makes row taps tick checkboxes and record the selection in each row's "flag" entry, which the
 * rename and delete tabs read.
 */
package com.pelsano.gxyp;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.adapter.NetdiskAdapter;
import com.pelsano.iosdialog.ActionSheetDialog;
import com.pelsano.utils.MyLogger;
import com.pelsano.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//共享云盘
public  class SharedNetdiskActivity extends TopActivity implements View.OnClickListener {

	private ListView ListView;
	NetdiskAdapter adapter;
	/**
	 * Rows shown by the adapter. Each map holds the server fields copied in folderlist plus a
	 * "flag" entry that is "true" while the row is ticked. Callers clear it before each folderlist
	 * call because folderlist only appends.
	 */
	private ArrayList<HashMap<String, String>> list;
	SharedPreferences sharedPreferences;
	
	private RelativeLayout tab_layout1, tab_layout2, tab_layout3;
	private CheckBox allbox;
	private TextView edit, all;
	TextView head_title;
	private EditText searchText;
	RelativeLayout edit_Layout;
	Button newBtn, uploadBtn;
	boolean isCheack;
	private int checkNum; // 记录选中的条目数量

	/**
	 * Sent as the search filter with each listing and replaced on every change to the search box.
	 */
	String QueryStr = "";
	boolean flag = false;//false不进入编辑
	private ImageView back_btn;
	
	/**
	 * FolderId is the id createfolder sends: empty for a new folder, the row's id for a rename.
	 * FId is the folder whose contents folderlist requests, empty at the root. ParentId follows
	 * FId but is "0" at the root.
	 */
	String FolderId = "", ParentId = "0", FId = "";
	/**
	 * Set from each folderlist response; only the value 1 unlocks new, upload, rename and delete.
	 */
	int RoleId = 0;
	/**
	 * Counter bumped by each folderlist call so that only the newest response fills the list.
	 */
	int listRequest = 0;
	
	/**
	 * Rows ticked when the rename tab is pressed.
	 */
	ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
	/**
	 * Parallel stacks: strList holds the ids of folders entered and nameList their names, so index
	 * i of each describes the same level.
	 */
	ArrayList<String> strList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();

	/**
	 * Each row's icon falls back to ico_file while loading, on an empty URL or on failure, and is
	 * cached in memory and on disc.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ico_file)
		.showImageForEmptyUri(R.drawable.ico_file)
		.showImageOnFail(R.drawable.ico_file)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_share);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<HashMap<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("共享云盘");
		newBtn = (Button) findViewById(R.id.newBtn);
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		back_btn = (ImageView) findViewById(R.id.back_btn);// 关闭
		edit = (TextView) findViewById(R.id.edit_btn);// 编辑
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		all = (TextView) findViewById(R.id.all_btn);// 全选
		allbox = (CheckBox) findViewById(R.id.all_box);
		edit_Layout = (RelativeLayout) findViewById(R.id.edit_Layout);
		ListView = (ListView) findViewById(R.id.listview);

		tab_layout1 = (RelativeLayout) findViewById(R.id.tab_layout1);
		tab_layout2 = (RelativeLayout) findViewById(R.id.tab_layout2);
		tab_layout3 = (RelativeLayout) findViewById(R.id.tab_layout3);
		
		// Adapter subclass that adds, per row, the icon load and an action sheet on imgBtn
		// offering rename and delete for that single row.
		adapter = new NetdiskAdapter(list, SharedNetdiskActivity.this) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView pic = (ImageView) view.findViewById(R.id.pic);
				// The icon URL is the stored imageServerUrl with the row's FilesExtName appended,
				// so each extension resolves to its own image under that address.
				SharedNetdiskActivity.imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("FilesExtName") , pic,defaultDisplayImageOptions);
				ImageView imgBtn = (ImageView) view.findViewById(R.id.imgBtn);
				imgBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new ActionSheetDialog(SharedNetdiskActivity.this).builder().setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("重命名", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// Permission is checked when the sheet item is tapped,
										// using the RoleId from the latest listing.
										if (RoleId == 1) {
										final EditText inputServer = new EditText(
												SharedNetdiskActivity.this);
										inputServer.setText(list.get(position)
												.get("FilesName"));
										inputServer.setSelection(inputServer.length());
										new AlertDialog.Builder(
												SharedNetdiskActivity.this)
												.setTitle("新建文件夹")
												.setIcon(
														android.R.drawable.ic_dialog_info)
												.setView(inputServer)
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																if ("".equals(inputServer
																		.getText()
																		.toString())) {
																	showToast("请先输入文件夹名称");
																} else {
																	// Renaming goes through createfolder with this row's
																	// id in FolderId, where the new-folder button sends
																	// an empty id.
																	FolderId = list
																			.get(position).get("FolderId");
																	createfolder(inputServer
																			.getText()
																			.toString());
																}
															}
														}).setNegativeButton("取消", null)
												.show();
										} else {
											showToast("您没有权限进行此项操作");
										}
									}
								})
						.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										if (RoleId == 1) {
											new AlertDialog.Builder(SharedNetdiskActivity.this)
												.setMessage("确定是否删除？")
													.setPositiveButton(
															"确认",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Deletes only this row's id, and filedel reloads
																	// the list afterwards. The selection is reset
																	// because the reload rebuilds rows with flag false.
																	filedel(list.get(
																			position)
																			.get("FolderId"));
																	allbox.setChecked(false);
																	checkNum = 0;
																	adapter
																			.notifyDataSetChanged();
																}
															})
													.setNegativeButton("取消", null)
													.show();
										} else {
											showToast("您没有权限进行此项操作");
										}
									}
								}).show();
					}
				});
				return view;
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
		// The first load lists the root, since FId starts empty.
		folderlist();
	}

	// 文件夹列表
	public void folderlist() {
		RequestParams params = new RequestParams();
		params.put("method", "folderlist");
		// Captured before the request starts and compared in the callback. For example, typing two
		// characters quickly issues requests 1 and 2; if 1 answers last it sees listRequest 2 and
		// is dropped, so results for an old query are not appended to the new list.
		final int request = ++listRequest;
		// Each request carries the user id and key saved in the userinfo preferences.
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		params.put("FolderId", FId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					public void onSuccess(JSONObject response) {
						try {
							if (request != listRequest) {
								return;
							}
							// Status "0" shows the server message, opens LoginActivity and calls
							// SysApplication exit.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(),LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							JSONArray rootJson = response.getJSONArray("Data");
							// RoleId is refreshed on every listing, so permissions follow the
							// latest response.
							RoleId = Integer.parseInt(response.getString("RoleId"));
							for (int i = 0; i < rootJson.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("FolderId",rootJson.getJSONObject(i).getString("FolderId"));
								map.put("Pid", rootJson.getJSONObject(i).getString("Pid"));
								map.put("FilesName",rootJson.getJSONObject(i).getString("FilesName"));
								map.put("isFolder", rootJson.getJSONObject(i).getString("isFolder"));
								map.put("FilesPath", rootJson.getJSONObject(i).getString("FilesPath"));
								map.put("FolderSize",rootJson.getJSONObject(i).getString("FolderSize"));
								map.put("TypeName", rootJson.getJSONObject(i).getString("TypeName"));
								map.put("FilesExtName",rootJson.getJSONObject(i).getString("FilesExtName"));
								map.put("CreatDate", rootJson.getJSONObject(i).getString("CreatDate"));
								// Rows start unselected; the selection lives only in this map
								// entry.
								map.put("flag", "false");
								list.add(map);
							}
							// A JSONException from a missing key stops the loop and skips this
							// refresh, leaving any rows added so far in list.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
						}
					}

					public void onFinish(String url) {
					}

					@Override
					public void onFailure(Throwable error) {
						// On network failure only a toast is shown, and the list stays as cleared
						// by the caller.
						showToast("您的网络不给力呀");
					}
				});
	}

	// 创建文件夹
	public void createfolder(String FilesName) {
		RequestParams params = new RequestParams();
		params.put("method", "createfolder");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		// FolderId is empty for a new folder and a row's id for a rename. ParentId is the folder
		// being viewed ("0" at the root), so new folders go into the current folder.
		params.put("FolderId", FolderId);
		params.put("ParentId", ParentId);
		params.put("FilesName", FilesName);
		// Extension is always "folder" for this request.
		params.put("Extension", "folder");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast("新建失败");
							} else {
								showToast("新建成功");
								// On success the current folder is reloaded; on failure the list
								// is left unchanged.
								list.clear();
								folderlist();
							}
						} catch (JSONException e) {
						}
					}

					public void onFinish(String url) {
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}
				});
	}

	// 删除
	public void filedel(String ids) {
		RequestParams params = new RequestParams();
		params.put("method", "filedel");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		// Holds a single id or several joined by commas, as built by the delete tab.
		params.put("id", ids);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						System.out.println("===" + url);
					}

					public void onSuccess(JSONObject response) {
						System.out.println("===" + response);
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast("删除失败");
							}
						} catch (JSONException e) {
						}
						// The list is reloaded whether or not the server reports failure, and also
						// after a network failure. Rows removed locally by the delete tab
						// therefore come back if the server still returns them.
						list.clear();
						folderlist();
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
						list.clear();
						folderlist();
					}
				});
	}

	/**
	 * Each edit to the search box starts a new listing of the current folder with the new text as
	 * QueryStr. The request counter in folderlist discards replies to earlier texts.
	 */
	class TextChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			list.clear();
			QueryStr = searchText.getText().toString();
			folderlist();
		}

	}

	/**
	 * The back key on key-down is consumed here and moves up one folder level; other keys and
	 * actions go to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:// 返回键
				flag = true;
				// An empty stack means the root is shown, so back leaves the screen.
				if (strList.size() == 0) {
					finish();
				} else if (strList.size() == 1) {
					FId = "";
					ParentId = "0";
					head_title.setText("共享云盘");
					nameList.clear();
					list.clear();
					strList.clear();
					folderlist();
				} else {
					FId = strList.get(strList.size() - 2);
					ParentId = strList.get(strList.size() - 2);
					head_title.setText(nameList.get(nameList.size() - 2));
					nameList.remove(nameList.size() - 1);
					list.clear();
					strList.remove(strList.size() - 1);
					folderlist();
				}
				break;
			default:
				break;
			}
		}
		return flag ? true : super.dispatchKeyEvent(event);
	}
	
	/**
	 * Repeats the back-key steps for a click handler; both paths must change strList and nameList
	 * together so the two stay the same length.
	 */
	public void doBack(View v) {
		if (strList.size() == 0) {
			finish();
		} else if (strList.size() == 1) {
			FId = "";
			ParentId = "0";
			head_title.setText("共享云盘");
			nameList.clear();
			list.clear();
			strList.clear();
			folderlist();
		} else {
			FId = strList.get(strList.size() - 2);
			ParentId = strList.get(strList.size() - 2);
			head_title.setText(nameList.get(nameList.size() - 2));
			nameList.remove(nameList.size() - 1);
			list.clear();
			strList.remove(strList.size() - 1);
			folderlist();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn:// 编辑
			// Leaving edit mode restores the back button and the main_netdisk view of
			// MainNetdiskActivity and hides the select-all button; entering does the reverse.
			// setFlag with notifyDataSetChanged redraws the rows in the new mode.
			if (flag) {
				edit.setText("编辑");
				edit_Layout.setVisibility(View.GONE);
				flag = false;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
				back_btn.setVisibility(View.VISIBLE);
				all.setVisibility(View.GONE);
				MainNetdiskActivity.main_netdisk.setVisibility(View.VISIBLE);
			} else {
				edit.setText("取消");
				edit_Layout.setVisibility(View.VISIBLE);
				flag = true;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
				back_btn.setVisibility(View.GONE);
				all.setVisibility(View.VISIBLE);
				MainNetdiskActivity.main_netdisk.setVisibility(View.GONE);
			}
			break;
		case R.id.newBtn:
			if (RoleId == 1) {
			final EditText inputServer = new EditText(this);
			// A default name is prefilled with the cursor placed at its end.
			inputServer.setText("新建文件夹");
			inputServer.setSelection(inputServer.length());
			new AlertDialog.Builder(this)
					.setTitle("新建文件夹")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if ("".equals(inputServer.getText()
											.toString())) {
										showToast("请先输入文件夹名称");
									} else {
										// An empty FolderId marks a new folder, unlike rename,
										// which sends the row's id.
										FolderId = "";
										createfolder(inputServer.getText()
												.toString());
									}
								}
							}).setNegativeButton("取消", null).show();
			} else {
				showToast("您没有权限进行此项操作");
			}
			break;
		case R.id.uploadBtn:// 上传
			if (RoleId == 1) {
				// The upload targets the folder being viewed (FId), with request code 1.
				startActivityForResult(new Intent(this,UpLoadActivity.class).putExtra("FId", FId).putExtra("number", 1), 1);
			} else {
				showToast("您没有权限进行此项操作");
			}
			break;
		case R.id.all_btn:// 全选/取消全选
			// Reads the checkbox state before the loop. If it is unchecked, every row is selected
			// and checkNum becomes the row count; if checked, every flag is cleared and the box
			// unchecked. With an empty list the loop does not run and the box keeps its state.
			isCheack = allbox.isChecked();
			for (int i = 0; i < list.size(); i++) {
				if (isCheack == false) {
					list.get(i).put("flag", "true");
					allbox.setChecked(true);
					checkNum = list.size();
					adapter.notifyDataSetChanged();
				} else {
					list.get(i).put("flag", "false");
					allbox.setChecked(false);
					checkNum--;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.all_box:

			break;
		case R.id.tab_layout1:

			break;
		case R.id.tab_layout2:// 重命名
			// Rename needs exactly one ticked row; zero or several rows show a toast and stop.
			alist.clear();
			for (HashMap<String, String> temp : list) {
				if (temp.get("flag").equals("true")) {
					alist.add(temp);
				}
			}
			if (alist.size() == 0) {
				showToast("请先选择！");
				return;
			} else if (alist.size() > 1) {
				showToast("请选择一项！");
				alist.clear();
				return;
			} else {
				if (RoleId == 1) {
				final EditText inputServer = new EditText(this);
				inputServer.setText(alist.get(0).get("FilesName"));
				inputServer.setSelection(inputServer.length());
				new AlertDialog.Builder(this)
						.setTitle("新建文件夹")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(inputServer)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if ("".equals(inputServer.getText()
												.toString())) {
											showToast("请先输入文件夹名称");
										} else {
											// alist still holds the single selected row here,
											// since only that case leaves it filled.
											FolderId = alist.get(0)
													.get("FolderId");
											createfolder(inputServer.getText()
													.toString());
										}
									}
								}).setNegativeButton("取消", null).show();
				} else {
					showToast("您没有权限进行此项操作");
				}
			}
			break;
		case R.id.tab_layout3:// 删除
			StringBuilder ids = new StringBuilder();
			// The ids of the selected rows are collected here; the rows are removed from the list
			// once the deletion is confirmed.
			for (Iterator<HashMap<String, String>> it = list.iterator(); it.hasNext();) {
				HashMap<String, String> temp = (HashMap<String, String>) it.next();
				if (temp.get("flag").equals("true")) {
					// Each id gets a trailing comma, so rows 12 and 15 give "12,15,".
					ids.append(temp.get("FolderId") + ",");
				}
			}
			// An empty builder means no row is ticked.
			if ("".equals(ids.toString())) {
				showToast("请先选择要删除的项！");
			} else {
				if (RoleId == 1) {
				new AlertDialog.Builder(this).setMessage("确定是否删除？")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The last comma is cut off, turning "12,15," into
										// "12,15". The reload started by filedel then replaces the
										// locally pruned list with the server's.
										filedel(ids.toString().substring(0, ids.length() - 1));
										for (Iterator<HashMap<String, String>> it = list.iterator(); it.hasNext();) {
											if (it.next().get("flag").equals("true")) {
												it.remove();
											}
										}
										allbox.setChecked(false);
										checkNum = 0;
										adapter.notifyDataSetChanged();
									}
								}).setNegativeButton("取消", null).show();
				} else {
					showToast("您没有权限进行此项操作");
				}
			}
			break;
		}
	}

	/**
	 * In edit mode, row taps toggle the row's checkbox; otherwise they open the row according to
	 * its type.
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Any exception, such as a non-numeric isFolder in parseInt, is caught and ends the
			// tap with no further effect.
			try {
				if (flag) {
					// The checkbox comes from the row's ViewHolder tag, and its new state is
					// mirrored into the row's "flag" entry, which rename and delete read.
					NetdiskAdapter.ViewHolder holder = (NetdiskAdapter.ViewHolder) view.getTag();
					holder.item_cb.toggle();
					if (holder.item_cb.isChecked()) {
						list.get(position).put("flag", "true");
						checkNum++;
					} else {
						list.get(position).put("flag", "false");
						checkNum--;
					}
				} else {
					// An isFolder value of 1 enters the folder: its id becomes FId and ParentId
					// and is pushed onto strList, and its name onto nameList, before reloading.
					if (Integer.parseInt(list.get(position).get("isFolder")) == 1) {
						FId = list.get(position).get("FolderId");
						ParentId = list.get(position).get("FolderId");
						head_title.setText(list.get(position).get("FilesName"));
						nameList.add(list.get(position).get("FilesName"));
						strList.add(FId);
						list.clear();
						folderlist();
					} else if ("png".equals(list.get(position).get("TypeName"))|| "jpg".equals(list.get(position).get("TypeName"))) {
						startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class)
						       .putExtra("urls", list.get(position).get("FilesPath"))
						       .putExtra("img", "image1"));
					} else {
						startActivity(new Intent(SharedNetdiskActivity.this,ContentActivity.class)
								.putExtra("title", list.get(position).get("FilesName"))
								.putExtra("url", list.get(position).get("FilesPath"))
								.putExtra("type", 0));
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
