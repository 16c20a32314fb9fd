package com.pelsano.activity.kqdk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.dorroro.bean.PhoneBookBean;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.TopActivity;

/**
 * The "more" menu of the attendance lists (AtteClockListActivity, SignListActivity): view another
 * person's records. The person is picked in the phone book, stored as "AuditUser"/"AuditUserId"
 * in the userinfo preferences, and result 1 tells the list to reload for that person.
 */
public class TitleRightActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_right);
		findViewById(R.id.other_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneBookUI.startPhoneBook(TitleRightActivity.this, 1, true, false, 1);
			}
		});
	}

	@Override
	protected boolean isBindBar() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			PhoneBookBean.DataBean person = data.getParcelableExtra(PhoneBookUI.phoneCallback);
			if (person != null) {
				SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
				editor.putString("AuditUser", person.RealName);
				editor.putString("AuditUserId", person.UserId);
				editor.commit();
				setResult(1);
				finish();
			}
		}
	}
}
