/*
 * Shows the shared cloud-disk folder the server returns and lets the user browse into sub-folders,
 * search, select rows, create, rename, delete and upload items. folderlist() fetches the current
 * folder (FId plus QueryStr) and appends the rows to list, which the adapter displays, so every
 * caller clears list first. strList and nameList form a stack of opened folder ids and titles,
 * which the back key and doBack pop. RoleId comes back with each listing, and only the value 1
 * unlocks the editing actions. The local rows and the server are kept in step by reloading after a
 * create and after a refused delete.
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

/**
 * 功能：共享云盘
 */

public class SharedNetdiskActivity extends TopActivity implements View.OnClickListener {

	private ListView ListView;
	private CheckBox allbox;
	private ImageView back_btn;
	/**
	 * Rows shared with the adapter and changed in place. Each map holds the server fields plus
	 * "flag", the string "true" or "false" that marks the row as selected in edit mode.
	 */
	private ArrayList<HashMap<String, String>> list;
	private RelativeLayout tab_layout1, tab_layout2, tab_layout3;
	private TextView edit, all;
	RelativeLayout edit_Layout;
	/**
	 * Count of selected rows. Item taps and the select-all handlers change it, and deletes reset
	 * it to 0.
	 */
	private int checkNum;
	NetdiskAdapter adapter;
	private EditText searchText;
	/**
	 * QueryStr is the search text and FId the id of the open folder. Both are sent by folderlist,
	 * and an empty FId means the top level.
	 */
	String QueryStr = "", FId = "";
	/**
	 * flag is true while edit mode is on. isCheack holds allbox's state as it was read when
	 * all_btn was clicked.
	 */
	boolean flag = false, isCheack;
	/**
	 * FolderId is sent by createfolder. It is the target row's id for a rename and empty for a new
	 * folder. ParentId tracks the open folder and is "0" at the top level.
	 */
	String FolderId = "", ParentId = "0";
	/**
	 * Role from the latest folderlist response. Only 1 allows rename, delete, new folder and
	 * upload.
	 */
	int RoleId = 0;
	/**
	 * Counts folderlist requests. Only the response to the latest one fills list.
	 */
	private int listRequest = 0;
	SharedPreferences sharedPreferences;
	/**
	 * Selected rows gathered by tab_layout2. When exactly one is selected it stays here so the
	 * rename dialog can read its FolderId.
	 */
	ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
	/**
	 * Stack of opened folder ids, kept parallel to nameList below. Size 0 means the top level, and
	 * the last entry is the folder on screen.
	 */
	ArrayList<String> strList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();
	TextView head_title;
	Button newBtn, uploadBtn;

	/**
	 * The ico_file drawable shows while loading, for an empty URI and on failure. Results are
	 * cached in memory and on disk.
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
		// Registering the activity lets SysApplication.exit() close it when folderlist finds the
		// session refused.
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// list must exist before the adapter below is built around it, because the adapter keeps
		// this same instance.
		list = new ArrayList<HashMap<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("共享云盘");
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

		// Extends the adapter's row view with a file-type icon and a per-row action sheet. The
		// final position is captured when the row is bound and is used later by the dialogs.
		adapter = new NetdiskAdapter(list, this) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View convertView1 = super.getView(position, convertView, parent);
				ImageView view1 = (ImageView) convertView1
						.findViewById(R.id.pic);
				// The icon URL is the imageServerUrl preference with the row's FilesExtName
				// appended directly, with no separator added.
				SharedNetdiskActivity.imageLoader.displayImage(
						SharedPreferecesUtil.getString(getApplicationContext(),
								"userinfo", "imageServerUrl")
								+ list.get(position).get("FilesExtName"),
						view1, defaultDisplayImageOptions);
				ImageView imgBtn = (ImageView) convertView1
						.findViewById(R.id.imgBtn);
				imgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ActionSheetDialog(SharedNetdiskActivity.this)
								.builder()
								.setCancelable(false)
								.setCanceledOnTouchOutside(false)
								.addSheetItem("重命名",
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												// Rename reuses createfolder. The dialog is
												// prefilled with the current name and the cursor is
												// at its end, and on confirm FolderId is set to this
												// row's id before the request.
												if (RoleId == 1) {
													final EditText inputServer = new EditText(
															SharedNetdiskActivity.this);
													inputServer
															.setText(list.get(
																	position)
																	.get("FilesName"));
													inputServer
															.setSelection(inputServer
																	.length());
													new AlertDialog.Builder(
															SharedNetdiskActivity.this)
															.setTitle("新建文件夹")
															.setIcon(
																	android.R.drawable.ic_dialog_info)
															.setView(
																	inputServer)
															.setPositiveButton(
																	"确定",
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// An empty name only shows a toast. The positive
																			// button of an AlertDialog dismisses it anyway, so
																			// the user must reopen it.
																			if ("".equals(inputServer
																					.getText()
																					.toString())) {
																				showToast("请先输入文件夹名称");
																			} else {
																				FolderId = list
																						.get(position)
																						.get("FolderId");
																				createfolder(inputServer
																						.getText()
																						.toString());
																			}
																		}
																	})
															.setNegativeButton(
																	"取消", null)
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
													new AlertDialog.Builder(
															SharedNetdiskActivity.this)
															.setMessage(
																	"确定是否删除？")
															.setPositiveButton(
																	"确认",
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// The delete goes to the server and the row is
																			// removed locally at once. filedel reloads the
																			// folder if the server refuses, which brings the row
																			// back.
																			filedel(list
																					.get(position)
																					.get("FolderId"));
																			list.remove(position);
																			allbox.setChecked(false);
																			checkNum = 0;
																			adapter.notifyDataSetChanged();
																		}
																	})
															.setNegativeButton(
																	"取消", null)
															.show();
												} else {
													showToast("您没有权限进行此项操作");
												}
											}
										}).show();

					}
				});

				return convertView1;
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
		// 请求
		folderlist();

	}

	/**
	 * 文件列表
	 */
	public void folderlist() {
		// Tags this request. For example, typing two characters fires requests 1 and 2, and if
		// request 1 answers after request 2 started, its rows are dropped.
		final int request = ++listRequest;
		final RequestParams params = new RequestParams();
		params.put("method", "folderlist");
		// Credentials come from the "userinfo" preferences and fall back to empty strings when
		// absent.
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		params.put("FolderId", FId);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						if (request != listRequest) {
							return;
						}
						try {
							// Status "0" means the session was rejected. The user is sent to
							// LoginActivity and every registered activity is closed, but parsing
							// below still runs.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							// A missing Data or RoleId key throws JSONException, which is caught,
							// so list keeps whatever it held.
							JSONArray jsonArray = response.getJSONArray("Data");
							RoleId = Integer.parseInt(response
									.getString("RoleId"));
							// Each entry is copied into a new map and appended. Nothing here
							// clears list, which is why callers clear it before calling.
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("FolderId", jsonArray.getJSONObject(i)
										.getString("FolderId"));
								map.put("Pid", jsonArray.getJSONObject(i)
										.getString("Pid"));
								map.put("FilesName",
										jsonArray.getJSONObject(i).getString(
												"FilesName"));
								map.put("isFolder", jsonArray.getJSONObject(i)
										.getString("isFolder"));
								map.put("FilesPath", jsonArray.getJSONObject(i)
										.getString("FilesPath"));
								map.put("FolderSize",
										jsonArray.getJSONObject(i).getString(
												"FolderSize"));
								map.put("TypeName", jsonArray.getJSONObject(i)
										.getString("TypeName"));
								map.put("FilesExtName",
										jsonArray.getJSONObject(i).getString(
												"FilesExtName"));
								map.put("CreatDate", jsonArray.getJSONObject(i)
										.getString("CreatDate"));
								// New rows start unselected. The adapter and the selection
								// handlers compare this value as a string.
								map.put("flag", "false");
								list.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// A network failure only shows a toast, so list stays as the caller left
						// it, usually cleared.
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String url) {
					}
				});
	}

	/**
	 * 新建文件夹
	 * 
	 * @param FilesName
	 */
	public void createfolder(String FilesName) {
		final RequestParams params = new RequestParams();
		params.put("method", "createfolder");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("FolderId", FolderId);
		// The folder is created under the open folder, or under "0" at the top level.
		params.put("ParentId", ParentId);
		params.put("FilesName", FilesName);
		params.put("Extension", "folder");
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast("新建失败");
							} else {
								showToast("新建成功");
								// On success the current folder is reloaded so the new or renamed
								// item shows. On Status "0" the list is left untouched.
								list.clear();
								folderlist();
							}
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
	 * 文件删除
	 */
	public void filedel(String ids) {
		final RequestParams params = new RequestParams();
		params.put("method", "filedel");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		// Either one FolderId from a row's action sheet or a comma-joined list from tab_layout3.
		params.put("id", ids);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						System.out.println("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						// Callers take the rows off list themselves. A refused delete reloads the
						// folder so they show again.
						System.out.println("===" + response);
						try {
							// Success keeps the local removal as it is. Status "0", an unreadable
							// response (below) or a network failure reloads the folder instead.
							if ("0".equals(response.getString("Status"))) {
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

	/** 监听键盘返回事件 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of the back key is handled, and returning true stops default handling.
		// With strList [A,B,C] and nameList [a,b,c], back reopens B titled b and both stacks
		// shrink to two entries.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// At the top level back closes the screen. One level deep it resets to the root values
			// FId "" and ParentId "0".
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
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 返回
	 */
	@Override
	public void doBack(View view) {
		// Same steps as the back key in dispatchKeyEvent, so the two must change together.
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
		case R.id.edit_btn:
			// Switches edit mode. In edit mode the back button and
			// MainNetdiskActivity.main_netdisk are hidden and the all button is shown, and the
			// adapter is told the mode so it can show checkboxes.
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
		case R.id.tab_layout1:
			break;
		case R.id.tab_layout2:
			// Renaming needs exactly one selected row. With more than one, alist is emptied and
			// nothing is sent.
			alist.clear();
			for (HashMap<String, String> map : list) {
				if (map.get("flag").equals("true")) {
					alist.add(map);
				}
			}
			if (alist.size() == 0) {
				showToast("请先选择！");
			} else if (alist.size() > 1) {
				showToast("请选择一项！");
				alist.clear();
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
										public void onClick(
												DialogInterface dialog,
												int which) {
											if ("".equals(inputServer.getText()
													.toString())) {
												showToast("请先输入文件夹名称");
											} else {
												FolderId = alist.get(0).get(
														"FolderId");
												createfolder(inputServer
														.getText().toString());
											}
										}
									}).setNegativeButton("取消", null).show();
				} else {
					showToast("您没有权限进行此项操作");
				}
			}

			break;
		case R.id.tab_layout3:
			final StringBuilder ids = new StringBuilder();
			// Only the ids of the selected rows are collected here. The rows leave list once the
			// delete is confirmed.
			for (Iterator<HashMap<String, String>> iterator = list.iterator(); iterator
					.hasNext();) {
				HashMap<String, String> map = iterator.next();
				if (map.get("flag").equals("true")) {
					ids.append(map.get("FolderId")).append(",");
				}
			}
			// Nothing selected leaves ids empty. Otherwise it ends with a comma, e.g. "12,15,".
			if ("".equals(ids.toString())) {
				showToast("请先选择要删除的项！");
			} else {
				if (RoleId == 1) {
					new AlertDialog.Builder(this)
							.setMessage("确定是否删除？")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The trailing comma is cut, turning "12,15," into
											// "12,15".
											filedel(ids.toString().substring(0,
													ids.length() - 1));
											// Removing through the iterator avoids the
											// ConcurrentModificationException a for-each removal
											// would throw.
											for (Iterator<HashMap<String, String>> iterator = list.iterator(); iterator
													.hasNext();) {
												if (iterator.next().get("flag").equals("true")) {
													iterator.remove();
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
		case R.id.all_btn:
			// The box state is read once before the loop. For example, with three rows and the box
			// unchecked, all flags become "true" and checkNum becomes 3. With the box checked,
			// each row subtracts one from checkNum. An empty list changes nothing.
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
					checkNum -= 1;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.all_box:
			// When onClick fires the CheckBox has already toggled itself, so its new state is
			// copied into every row.
			for (HashMap<String, String> map : list) {
				map.put("flag", allbox.isChecked() ? "true" : "false");
			}
			checkNum = allbox.isChecked() ? list.size() : 0;
			adapter.notifyDataSetChanged();
			break;
		case R.id.newBtn:
			// The dialog is prefilled with a default name. FolderId is cleared on confirm so the
			// request is a creation under ParentId, not a rename.
			if (RoleId == 1) {
				final EditText inputServer = new EditText(this);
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
		case R.id.uploadBtn:
			if (RoleId == 1) {
				// Passes the open folder id and number 1 to the upload screen, with request code
				// 1.
				startActivityForResult(
						new Intent(SharedNetdiskActivity.this,
								UpLoadActivity.class).putExtra("FId", FId)
								.putExtra("number", 1), 1);
			} else {
				showToast("您没有权限进行此项操作");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Each change clears list and reloads with the new QueryStr. FId is sent unchanged, and
	 * listRequest keeps only the answer to the newest request when typing is fast.
	 */
	class TextChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			list.clear();
			QueryStr = searchText.getText().toString();
			folderlist();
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

	/** list点击事件 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// In edit mode a tap toggles the row's checkbox through the ViewHolder stored as
				// the view's tag, then copies its state into flag and checkNum.
				if (flag) {
					NetdiskAdapter.ViewHolder holder = (NetdiskAdapter.ViewHolder) view
							.getTag();
					holder.item_cb.toggle();
					// 将CheckBox的选中状况记录下来
					if (holder.item_cb.isChecked()) {
						list.get(position).put("flag", "true");
						checkNum += 1;
					} else {
						list.get(position).put("flag", "false");
						checkNum -= 1;
					}
				} else {
					// A folder row is opened by making it the current FId and ParentId, pushing
					// its id and name, then clearing and reloading. A non-numeric isFolder throws,
					// and the catch below makes the tap do nothing.
					if (Integer.parseInt(list.get(position).get("isFolder")) == 1) {
						FId = list.get(position).get("FolderId");
						ParentId = list.get(position).get("FolderId");
						head_title.setText(list.get(position).get("FilesName"));
						nameList.add(list.get(position).get("FilesName"));
						strList.add(FId);
						list.clear();
						folderlist();
					} else {
						// The match is case-sensitive, so "png" and "jpg" open the image pager
						// with FilesPath as urls. Any other value, including "PNG", opens
						// ContentActivity.
						if ("png"
								.equals(list.get(position).get("TypeName"))
								|| "jpg"
										.equals(list.get(position).get(
												"TypeName"))) {
							startActivity(new Intent(
									getApplicationContext(),
									ViewPagerActivity.class).putExtra("urls",
									list.get(position).get("FilesPath"))
									.putExtra("img",
											"image1"));
						} else {
							startActivity(new Intent(SharedNetdiskActivity.this, ContentActivity.class).putExtra("title",list.get(position).get("FilesName"))
									.putExtra("url", list.get(position).get("FilesPath")).putExtra("type", 0));
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
