/*
 * Shows a user's cloud-disk folder listing from a server and lets the user browse into folders,
 * search, create, rename and delete entries. folderlist() requests the folder in FId, filtered by
 * QueryStr, and refills list, which NetdiskAdapter draws from. Navigation, search, create, delete
 * and a returned result all clear list and call folderlist() again. Opened folders are kept as a
 * stack in strList, with their titles in nameList, and back pops one level. Edit mode (flag) turns
 * row taps into selection, which each entry records as a "flag" string of "true" or "false".
 */
package com.pelsano.gxyp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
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

public class PersonalNetdiskActivity extends TopActivity implements
		View.OnClickListener {
	private ImageView back_btn;

	private ListView ListView;
	private RelativeLayout tab_layout1, tab_layout2, tab_layout3;
	RelativeLayout edit_Layout;
	private EditText searchText;
	/**
	 * Backing rows for the adapter, one map of string fields per entry as parsed in folderlist.
	 * This one instance is cleared and refilled and is never replaced.
	 */
	private ArrayList<HashMap<String, String>> list;
	private TextView edit, all;
	NetdiskAdapter adapter;
	private CheckBox allbox;
	/**
	 * Count of checked rows. Row taps in edit mode raise and lower it, select-all sets it to
	 * list.size(), and deletes reset it to 0.
	 */
	private int checkNum;
	boolean isCheack;
	SharedPreferences sharedPreferences;
	Button newBtn;
	Button uploadBtn;
	TextView head_title;
	String QueryStr = "";
	/**
	 * True while edit mode is on. It is passed to the adapter with setFlag and makes row taps
	 * toggle selection instead of opening the entry.
	 */
	boolean flag = false;
	/**
	 * Entry id sent by createfolder. It is empty for a new folder and holds the chosen entry's
	 * FolderId when renaming.
	 */
	String FolderId = "";
	/**
	 * Parent id sent by createfolder. It is "0" at the root and otherwise the id of the folder
	 * that is open.
	 */
	String ParentId = "0";
	/**
	 * Id of the folder being listed; empty means the root.
	 */
	String FId = "";
	/**
	 * Scratch list of the rows that were checked when the rename tab was tapped. It must hold
	 * exactly one row for the rename dialog to open.
	 */
	ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
	/**
	 * Stack of folder ids opened from the root, with the current folder last. Its size is the
	 * depth, so 0 means the root.
	 */
	ArrayList<String> strList = new ArrayList<String>();

	/**
	 * Titles kept in step with strList, used to restore head_title when going back one level.
	 */
	ArrayList<String> nameList = new ArrayList<String>();

	/**
	 * The ico_file placeholder shows while an icon loads, when the URL is empty and when loading
	 * fails. Loaded icons are cached in memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ico_file)
			.showImageForEmptyUri(R.drawable.ico_file)
			.showImageOnFail(R.drawable.ico_file).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_share);
		// Registers the activity with SysApplication, whose exit() is called from folderlist when
		// the server reports Status "0".
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		// The list must exist before the adapter below is built, because the adapter is handed
		// this instance.
		list = new ArrayList<HashMap<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("个人云盘");
		newBtn = (Button) findViewById(R.id.newBtn);
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		edit = (TextView) findViewById(R.id.edit_btn);
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		all = (TextView) findViewById(R.id.all_btn);
		allbox = (CheckBox) findViewById(R.id.all_box);
		edit_Layout = (RelativeLayout) findViewById(R.id.edit_Layout);
		ListView = (ListView) findViewById(R.id.listview);
		tab_layout1 = (RelativeLayout) findViewById(R.id.tab_layout1);
		tab_layout2 = (RelativeLayout) findViewById(R.id.tab_layout2);
		tab_layout3 = (RelativeLayout) findViewById(R.id.tab_layout3);

		// Row views come from NetdiskAdapter; this override adds the icon load and the per-row
		// action menu.
		adapter = new NetdiskAdapter(list, this) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView iconBtn = (ImageView) view.findViewById(R.id.pic);
				// The icon URL is the imageServerUrl preference followed by the entry's
				// FilesExtName.
				PersonalNetdiskActivity.imageLoader.displayImage(
						SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl")
								+ list.get(position).get("FilesExtName"),
						iconBtn, defaultDisplayImageOptions);
				ImageView imgBtn = (ImageView) view.findViewById(R.id.imgBtn);
				// The listener captures position, so each menu acts on the row it was opened from.
				imgBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new ActionSheetDialog(PersonalNetdiskActivity.this)
								.builder().setCancelable(false)
								.setCanceledOnTouchOutside(false)
								.addSheetItem("重命名", ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {

												// The name box is prefilled with the entry's current
												// name, and the cursor is put at its end.
												final EditText inputServer = new EditText(
														PersonalNetdiskActivity.this);
												inputServer
														.setText(list
																.get(position)
																.get("FilesName"));
												inputServer
														.setSelection(inputServer.length());
												AlertDialog.Builder builder = new AlertDialog.Builder(
														PersonalNetdiskActivity.this);
												builder.setTitle("新建文件夹")
														.setIcon(
																android.R.drawable.ic_dialog_info)
														.setView(inputServer)
														.setPositiveButton(
																"确定",
																new android.content.DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// An empty name shows a toast and sends no request.
																		if ("".equals(inputServer
																				.getText()
																				.toString())) {
																			showToast("请先输入文件夹名称");
																			return;
																		}
																		// Setting FolderId to this row's id makes
																		// createfolder send that id with the new name. The
																		// new-folder button clears FolderId instead.
																		FolderId = list
																				.get(position)
																				.get("FolderId");
																		createfolder(inputServer
																				.getText()
																				.toString());
																	}
																})
														.setNegativeButton("取消",
																null).show();

											}
										})
								.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												new AlertDialog.Builder(
														PersonalNetdiskActivity.this)
														.setMessage("确定是否删除？")
														.setPositiveButton(
																"确认",
																new android.content.DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// Only this row's id is deleted. Unlike the
																		// edit-mode delete, the row stays in list until the
																		// reload that follows the reply.
																		filedel(list
																				.get(position)
																				.get("FolderId"));
																		// After a single-row delete the all-select box and
																		// checkNum are reset. The list is reloaded when
																		// the reply to filedel arrives.
																		allbox.setChecked(false);
																		checkNum = 0;
																		adapter.notifyDataSetChanged();

																	}
																}).setNegativeButton("取消", null)
														.show();

											}
										}).show();

					}
				});

				return view;
			}
		};

		// / 绑定listview点击事件
		ListView.setAdapter(adapter);
		// A row tap either toggles selection or opens the entry; see ListOnItemClickListener.
		ListView.setOnItemClickListener(new ListOnItemClickListener());
		edit.setOnClickListener(this);
		all.setOnClickListener(this);
		tab_layout1.setOnClickListener(this);
		tab_layout2.setOnClickListener(this);
		tab_layout3.setOnClickListener(this);
		allbox.setOnClickListener(this);
		newBtn.setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
		// The first load shows the root folder (FId empty) with an empty query.
		folderlist();
	}

	/**
	 * Fetches the current folder (FId, empty at the root) filtered by QueryStr and replaces the
	 * entries of list with the result. A response whose folder or query is no longer current is
	 * ignored.
	 */
	public void folderlist() {
		// Copies of the folder and query for this request, compared with the fields when the reply
		// arrives.
		final String query = QueryStr;
		final String folder = FId;
		RequestParams params = new RequestParams();
		params.put("method", "myfolderlist");
		// Each request sends the UserId and Key stored in the "userinfo" preferences as GET
		// parameters to the networkAddr URL.
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		params.put("FolderId", FId);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String arg0) {
						MyLogger.showloge("===" + arg0);
					}

					@Override
					public void onFinish(String arg0) {

					}

					@Override
					public void onSuccess(JSONObject json) {
						try {
							if (!query.equals(QueryStr) || !folder.equals(FId)) {
								return;
							}
							// Status "0" shows the server's message, opens LoginActivity and asks
							// SysApplication to exit.
							if ("0".equals(json.getString("Status"))) {
								showToast(json.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							JSONArray data = json.getJSONArray("Data");
							// The list is cleared only after the stale check, so an outdated reply
							// leaves the current rows alone.
							list.clear();

							for (int i = 0; i < data.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("FolderId", data.getJSONObject(i)
										.getString("FolderId"));
								map.put("Pid", data.getJSONObject(i).getString(
										"Pid"));
								map.put("FilesName", data.getJSONObject(i)
										.getString("FilesName"));
								map.put("isFolder", data.getJSONObject(i)
										.getString("isFolder"));
								map.put("FilesPath", data.getJSONObject(i)
										.getString("FilesPath"));
								map.put("FolderSize", data.getJSONObject(i)
										.getString("FolderSize"));
								map.put("TypeName", data.getJSONObject(i)
										.getString("TypeName"));
								map.put("FilesExtName", data.getJSONObject(i)
										.getString("FilesExtName"));
								map.put("CreatDate", data.getJSONObject(i)
										.getString("CreatDate"));
								// Each entry starts unselected; the selection code compares this
								// value with the string "true".
								map.put("flag", "false");
								list.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable arg0) {

						// A failed request only shows a toast. list keeps what it held, which is
						// empty when the caller has already cleared it.
						showToast("您的网络不给力呀");
					}
				});

	}

	public void createfolder(String filesName) {

		RequestParams params = new RequestParams();
		params.put("method", "createmyfolder");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("FolderId", FolderId);
		// ParentId and FolderId are read from the fields at call time, so callers set FolderId
		// just before calling.
		params.put("ParentId", ParentId);
		params.put("FilesName", filesName);
		params.put("Extension", "folder");
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String arg0) {
						MyLogger.showloge("===" + arg0);
					}

					@Override
					public void onFinish(String arg0) {

					}

					@Override
					public void onSuccess(JSONObject json) {
						try {
							// Status "0" means failure. Any other value counts as success and
							// reloads the current folder.
							if ("0".equals(json.getString("Status"))) {
								showToast("新建失败");
							} else {
								showToast("新建成功");
								list.clear();
								folderlist();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						showToast("您的网络不给力呀");
					}
				});
	}

	/**
	 * ids is either one FolderId or several joined by commas, such as "12,15" from the edit-mode
	 * delete.
	 */
	public void filedel(String ids) {
		RequestParams params = new RequestParams();
		params.put("method", "myfiledel");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", ids);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String arg0) {
						System.out.println("===" + arg0);
					}

					@Override
					public void onSuccess(JSONObject json) {
						System.out.println("===" + json);
						try {
							if ("0".equals(json.getString("Status"))) {
								showToast("删除失败");
							}
						} catch (JSONException e) {
						}
						// The reload runs after a success, a failure status or a JSON error alike,
						// so the view is fetched again from the server even when the delete
						// failed.
						list.clear();
						folderlist();
					}

					@Override
					public void onFailure(Throwable arg0) {
						showToast("您的网络不给力呀");
						// A network failure also reloads. This asks the server again for rows that
						// the edit-mode delete had already removed locally.
						list.clear();
						folderlist();
					}
				});
	}

	/*
	 * 可以监听到用户的按键行为
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// The back key walks the strList stack. For example, strList [A, B] with nameList
				// [a, b] becomes FId = A with title a, and B and b are popped. With one entry it
				// returns to the root with ParentId "0", and at the root it closes the activity.
				if (strList.size() == 0) {
					finish();
				} else if (strList.size() == 1) {
					FId = "";
					ParentId = "0";
					head_title.setText("个人云盘");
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
				// The back key-down is consumed here and not passed to super.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Walks the stack the same way as the back key, and takes a View so it can serve as a click
	 * handler.
	 */
	public void doBack(View view) {
		if (strList.size() == 0) {
			finish();
		} else if (strList.size() == 1) {
			FId = "";
			ParentId = "0";
			head_title.setText("个人云盘");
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Switches on resultCode, not requestCode. A resultCode of 1 from any activity started for
		// a result reloads the current folder.
		switch (resultCode) {
		case 1:
			list.clear();
			folderlist();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// / 删除和全选点击事件
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.edit_btn:
			// Turning edit mode off shows the back button and the main netdisk view again and
			// hides the select-all control; turning it on does the reverse. In both cases the
			// adapter gets the new flag and redraws.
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

		case R.id.all_box:
			// The box has already toggled itself; restore it so the shared branch below reads the
			// state from before the tap.
			allbox.toggle();
		// A tap on all_box falls through to here with the tap undone, so both controls act on the
		// same pre-tap state.
		case R.id.all_btn:

			// If the box was unchecked, every row is marked "true" and checkNum becomes
			// list.size(). Otherwise every row is cleared and checkNum drops by one per row, so 3
			// rows with checkNum 3 end at 0. With an empty list nothing changes, so a tap on the
			// box itself ends up undone.
			isCheack = allbox.isChecked();
			for (int i = 0; i < list.size(); i++) {
				if (!isCheack) {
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

		case R.id.newBtn:
			final EditText inputServer = new EditText(this);
			// A default name is prefilled. FolderId is cleared on confirm, so the request carries
			// only ParentId and the name.
			inputServer.setText("新建文件夹");
			inputServer.setSelection(inputServer.length());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("新建文件夹")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer)
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if ("".equals(inputServer.getText()
											.toString())) {
										showToast("请先输入文件夹名称");
										return;
									}

									FolderId = "";
									createfolder(inputServer.getText()
											.toString());

								}
							}).setNegativeButton("取消", null).show();

			break;
		case R.id.uploadBtn:

			// Passes the current folder id and the number 2 to the upload screen with request code
			// 1. onActivityResult looks only at the resultCode that comes back.
			startActivityForResult(new Intent(this, UpLoadActivity.class)
					.putExtra("FId", FId).putExtra("number", 2), 1);
			break;
		case R.id.tab_layout3:

			final StringBuilder ids = new StringBuilder();
			// The ids of checked entries are collected here. The dialog takes them out of list,
			// sends the request and resets the selection.
			for (Iterator<HashMap<String, String>> iter = list.iterator(); iter
					.hasNext();) {
				HashMap<String, String> temp = iter.next();
				if (temp.get("flag").equals("true")) {
					ids.append(temp.get("FolderId")).append(",");
				}
			}
			// If nothing is checked, ids stays empty and the handler stops here.
			if ("".equals(ids.toString())) {
				showToast("请先选择要删除的项！");
				return;
			} else {
				new AlertDialog.Builder(this).setMessage("确定是否删除？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								// Checked rows are removed through the iterator, which keeps the
								// loop valid while entries are dropped.
								for (Iterator<HashMap<String, String>> iter = list.iterator(); iter
										.hasNext();) {
									if (iter.next().get("flag").equals("true")) {
										iter.remove();
									}
								}
								// Drops the trailing comma, so "12,15," becomes "12,15".
								filedel(ids.toString().substring(0,
										ids.length() - 1));
								allbox.setChecked(false);
								checkNum = 0;
								adapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", null).show();
			}

			break;
		case R.id.tab_layout2:

			// 只统计本次选中的项
			alist.clear();
			for (Iterator<HashMap<String, String>> iter = list.iterator(); iter
					.hasNext();) {
				HashMap<String, String> temp = iter.next();
				if (temp.get("flag").equals("true")) {
					alist.add(temp);
				}
			}
			// Rename needs exactly one checked row. With none or several, a toast is shown and no
			// dialog opens.
			if (alist.size() == 0) {
				showToast("请先选择！");
				return;
			}
			if (alist.size() > 1) {
				showToast("请选择一项！");
				alist.clear();
				return;
			}

			final EditText inputServer2 = new EditText(this);
			inputServer2.setText(alist.get(0).get("FilesName"));
			inputServer2.setSelection(inputServer2.length());
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("新建文件夹")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer2)
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if ("".equals(inputServer2.getText()
											.toString())) {
										showToast("请先输入文件夹名称");
										return;
									}
									// alist is read when the dialog is confirmed. It still holds
									// the row chosen when the tab was tapped, unless the tab is
									// tapped again in the meantime.
									FolderId = alist.get(0).get("FolderId");
									createfolder(inputServer2.getText()
											.toString());

								}
							}).setNegativeButton("取消", null).show();

			break;

		default:
			break;
		}
	}

	class TextChangedListener implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Each text change clears the rows and requests the current folder with the new query.
		 * folderlist drops replies to earlier keystrokes.
		 */
		public void afterTextChanged(Editable s) {
			list.clear();
			QueryStr = searchText.getText().toString();
			folderlist();

		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Any exception in the handler, such as a non-numeric isFolder, is caught and ignored,
			// so the tap does nothing.
			try {
				// In edit mode the tap toggles the row's checkbox through the ViewHolder stored as
				// the row's tag. It copies the result into the entry's "flag", adjusts checkNum
				// and returns without opening anything.
				if (flag) {
					// 通过tag获取到CheckBox对象，必须强制转换类型
					NetdiskAdapter.ViewHolder holder = (NetdiskAdapter.ViewHolder) arg1
							.getTag();
					holder.item_cb.toggle();
					if (holder.item_cb.isChecked()) {
						list.get(position).put("flag", "true");
						checkNum++;
					} else {
						list.get(position).put("flag", "false");
						checkNum--;
					}
					return;
				}
				// isFolder "1" opens the folder. Its id becomes FId and ParentId and is pushed
				// onto strList, and its name goes onto nameList and into head_title. Then the list
				// is reloaded.
				if (Integer.parseInt(list.get(position).get("isFolder")) == 1) {
					FId = list.get(position).get("FolderId");
					ParentId = list.get(position).get("FolderId");
					strList.add(FId);
					head_title.setText(list.get(position).get("FilesName"));
					nameList.add(list.get(position).get("FilesName"));
					list.clear();
					folderlist();

				} else {
					// Files with TypeName png or jpg open in ViewPagerActivity with FilesPath as
					// the URL. Any other file opens in ContentActivity with its name, its path and
					// type 0.
					if ("png".equals(list.get(position).get("TypeName"))
							|| "jpg".equals(list.get(position).get("TypeName"))) {

						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesPath")).putExtra(
								"img", "image1"));
					} else {

						startActivity(new Intent(PersonalNetdiskActivity.this,
								ContentActivity.class)
								.putExtra("title",
										list.get(position).get("FilesName"))
								.putExtra("url",
										list.get(position).get("FilesPath"))
								.putExtra("type", 0));
					}

				}

			} catch (Exception e) {
			}

		}

	}

}
