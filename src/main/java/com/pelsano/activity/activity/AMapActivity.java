package com.pelsano.activity.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorroro.bean.SignAddressBean;
import com.pelsano.activity.R;
import com.pelsano.activity.entity.AMapModel;

import java.io.Serializable;

/**
 * 考勤地点: shows the clock-in site given by the extra "amap" (a SignAddressBean.DataBean from the
 * clock-in screens, or an AMapModel from the older one).
 *
 * Stand-in for the map screen: drawing a map is the map SDK's renderer, which can't run here, so
 * this plain screen shows the site's name, coordinates and range as text; the callers' code runs
 * the same.
 */
public class AMapActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amap);
		SysApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.head_title)).setText("考勤地点");
		TextView name = (TextView) findViewById(R.id.amap_name);
		TextView location = (TextView) findViewById(R.id.amap_location);
		TextView range = (TextView) findViewById(R.id.amap_range);

		Serializable site = getIntent().getSerializableExtra("amap");
		if (site instanceof SignAddressBean.DataBean) {
			SignAddressBean.DataBean bean = (SignAddressBean.DataBean) site;
			name.setText(bean.Address);
			location.setText("纬度：" + bean.Lat + "  经度：" + bean.Lng);
			range.setText("有效范围：" + bean.EffeRange + "米");
		} else if (site instanceof AMapModel) {
			AMapModel model = (AMapModel) site;
			name.setText(model.title);
			location.setText("纬度：" + model.lat + "  经度：" + model.lan);
			range.setText("有效范围：" + model.range + "米");
		}
	}
}
