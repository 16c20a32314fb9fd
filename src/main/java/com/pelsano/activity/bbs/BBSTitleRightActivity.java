package com.pelsano.activity.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelsano.activity.R;
import com.pelsano.activity.activity.TopActivity;

/**
 * The "more" menu of the forum lists: write a new post, my posts, my replies. Picking an entry
 * opens that screen and closes the menu.
 */
public class BBSTitleRightActivity extends TopActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_title_right);
		findViewById(R.id.new_post).setOnClickListener(this);
		findViewById(R.id.my_release).setOnClickListener(this);
		findViewById(R.id.my_reply).setOnClickListener(this);
	}

	@Override
	protected boolean isBindBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_post:
			startActivity(new Intent(this, NewPostActivity.class));
			break;
		case R.id.my_release:
			startActivity(new Intent(this, BBSMyreleActivity.class));
			break;
		case R.id.my_reply:
			startActivity(new Intent(this, BBSMyreplyActivity.class));
			break;
		}
		finish();
	}
}
