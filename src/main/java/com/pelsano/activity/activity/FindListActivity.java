package com.pelsano.activity.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelsano.activity.R;

/**
 * 发现: the fifth tab of MainActivity (and a row of MyActivity). It is the news list
 * (NewsActivity: categories, pictures, paging, details) under the "发现" title.
 */
public class FindListActivity extends NewsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText(getString(R.string.text_find));
	}
}
