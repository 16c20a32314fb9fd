package com.pelsano.activity.activity;

import android.app.Application;
import android.content.Intent;

import com.dorroro.db.DBHelper;
import com.dorroro.ui.AtteClockUI;
import com.dorroro.ui.AtteNClockUI;
import com.dorroro.ui.AttendClockUI;
import com.dorroro.ui.MainDocumentUI;
import com.dorroro.ui.MainGvoDocumentUI;
import com.pelsano.activity.bbs.BBSActivity;
import com.pelsano.activity.email.EmailBoxActivity;
import com.pelsano.activity.gwyc.CarManageActivity;
import com.pelsano.activity.gxyp.MainNetdiskActivity;
import com.pelsano.activity.gzrz.WorkLogActivity;
import com.pelsano.activity.obsessive.CaptureActivity;
import com.pelsano.activity.task.TaskActivity;
import com.pelsano.activity.wcdj.OutRegisterActivity;
import com.pelsano.activity.service.AdvanceLoadX5Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * The application (manifest android:name). Holds the app-wide state the screens share: the last
 * location fix, photo paths, the server's app list, the chosen apps, whether the X5 web core
 * loaded, and the registry of function screens (AppEn → screen) the older home grids open.
 */
public class DataApplication extends Application {

	private static DataApplication instance;

	/** 最近一次定位：地址、纬度、经度 */
	public static String addrStr;
	public static double lat;
	public static double lon;

	/** 拍照 / 裁剪图片的路径 */
	public static String photographpath;
	public static String sheariamgepath;

	/** 服务器返回的应用列表（Application 的 Data） */
	public static JSONArray array;

	/** 用户添加到首页的应用（AppEn） */
	public static Set<String> set = new HashSet<String>();

	/** X5 内核是否可用 */
	public boolean isUseX5 = false;

	private static List<Map<String, Object>> activityList;

	public static DataApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DBHelper.init(this);
		startService(new Intent(this, AdvanceLoadX5Service.class));
	}

	/**
	 * The function screens by app key: each entry has "fkey" (grid key; 1-4 carry count badges,
	 * 17 is the web-app entry next to which NewGridAdapter looks up H5 apps), "AppEn" (the
	 * server's app key) and "fclass" (the screen). Same AppEn → screen map as NewIndexUI, except
	 * that "addApp" opens AppCenterActivity, the app centre of the allApp/allApps tables these
	 * grids show.
	 */
	public static List<Map<String, Object>> getActivity() {
		if (activityList == null) {
			activityList = new ArrayList<Map<String, Object>>();
			add("1", "News", NewsActivity.class);
			add("2", "Document", MainDocumentUI.class);
			add("3", "Mail", EmailBoxActivity.class);
			add("4", "BBS", BBSActivity.class);
			add("5", "Wage", WageActivity.class);
			add("6", "Code", CaptureActivity.class);
			add("7", "addApp", AppCenterActivity.class);
			add("8", "AtteOut", OutRegisterActivity.class);
			add("9", "AtteClock", AtteClockUI.class);
			add("10", "Rules", RulesActivity.class);
			add("11", "Task", TaskActivity.class);
			add("12", "Report", WorkLogActivity.class);
			add("13", "Folder", MainNetdiskActivity.class);
			add("14", "GovDocument", MainGvoDocumentUI.class);
			add("15", "UsedCar", CarManageActivity.class);
			add("16", "AgentAttend", AttendClockUI.class);
			add("17", "testabc", ContentActivity.class);
			add("18", "Attend", AtteNClockUI.class);
		}
		return activityList;
	}

	private static void add(String fkey, String appEn, Class<?> fclass) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fkey", fkey);
		map.put("AppEn", appEn);
		map.put("fclass", fclass);
		activityList.add(map);
	}
}
