/*
 * Popup menu of attendance shortcuts, shown under an anchor view. The report and settings entries
 * open ContentActivity with a server path that carries the Key and UserId from the "userinfo"
 * preferences, and the sign-list entry opens SignListActivity. The type passed in picks the report
 * path and, for type 1, hides every entry but the report.
 */
package com.pelsano.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.kqdk.SignListActivity;

public class ClockPopWindow extends PopupWindow {
	private Activity context;
	private String url;
	/**
	 * Left at 0 by the one-argument constructor, which gives the full menu and the count page.
	 */
	private int type;
	public ClockPopWindow(Activity context, int type) {
		this.context = context;
		this.type = type;
		init();
	}
	
	
	
	
	public ClockPopWindow(Activity context) {
		this.context = context;
		init();
	}

	private void init() {
		// Key and UserId are read once here, so the paths keep the values stored when the popup
		// was built.
		final SharedPreferences sharedPreferences=context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.popupwindow_clock, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		// A transparent background is set so that focus and outside touch can dismiss the popup
		// without a visible frame.
		ColorDrawable cd = new ColorDrawable(0);
		setBackgroundDrawable(cd);
		setAnimationStyle(R.style.AnimationPreview);

		
		RelativeLayout addFriendsLayout = (RelativeLayout) view.findViewById(R.id.re_addfriends);
		RelativeLayout chatRoomLayout = (RelativeLayout) view.findViewById(R.id.re_chatroom);
		RelativeLayout scannerLayout = (RelativeLayout) view.findViewById(R.id.re_scanner);
		// Type 1 keeps only the report entry and points it at the branch list page; any other
		// value keeps all three entries and uses the count page.
		if (type==1) {
			chatRoomLayout.setVisibility(View.GONE);
			scannerLayout.setVisibility(View.GONE);
			url="/api/Html/Attend/AttendBranList.aspx?Key="+sharedPreferences.getString("Key", "")+"&userid="+sharedPreferences.getString("UserId", "");
		}else {
			url="/api/html/attend/AttendCount.aspx?Key="+sharedPreferences.getString("Key", "")+"&userid="+sharedPreferences.getString("UserId", "");
		}
		addFriendsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						ContentActivity.class).putExtra("url",url).putExtra("title", "考勤报表"));
				dismiss();
			}
		});
		chatRoomLayout.setOnClickListener(new View.OnClickListener() {// 签到列表
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								SignListActivity.class));
						dismiss();
						
					}
				});
		scannerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A local path is used because the settings page does not depend on type; the
				// extra flags go to ContentActivity along with it.
				String url = "/api/html/Attend/AtteSetIndex.aspx?Key="+sharedPreferences.getString("Key", "")+"&userid="+sharedPreferences.getString("UserId", "");
				context.startActivity(new Intent(context,
						ContentActivity.class).putExtra("url",url).putExtra("title", "考勤设置").putExtra("AtteClock", true).putExtra("type", 1));
				dismiss();
				
			}
		});
	}
	public void showPopupWindow(View parent) {
		// Calling this again while the popup is showing closes it, so one anchor acts as a toggle.
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
