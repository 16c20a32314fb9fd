/*
 * Shows a swipeable full-screen gallery of the images named in the intent, with a "current/total"
 * counter. onCreate converts the "urls" extra into paths, picks the starting page from the "img"
 * extra and installs TouchImageAdapter. The page-change listener keeps the counter in step with
 * the urls field. The adapter builds each page as a TouchImageView whose address is the image
 * server base from preferences plus the path.
 */
package com.pelsano.wcdj;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.view.ExtendedViewPager;
import com.pelsano.view.TouchImageView;

public class ViewPagerActivity extends TopActivity {
	ExtendedViewPager mViewPager;
	String img;
	TextView number;
	String[] urls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		TextView title = (TextView)findViewById(R.id.head_title);
		title.setText("图片");
		number = (TextView)findViewById(R.id.number);
		mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		img = getIntent().getStringExtra("img");
		urls = ArrayUtils.convertStrToArray2(getIntent().getStringExtra("urls"));
		// Only a count of 2 or 3 uses the converted array. Any "img" value other than "image1" (or
		// "image2" when there are three) opens the last page.
		if(urls.length == 2){
			mViewPager.setAdapter(new TouchImageAdapter(this, urls));
			if("image1".equals(img)){
				number.setText("1/2");
				mViewPager.setCurrentItem(0);
			}else{
				number.setText("2/2");
				mViewPager.setCurrentItem(1);
			}
		}else if(urls.length == 3){
			mViewPager.setAdapter(new TouchImageAdapter(this, urls));
			if("image1".equals(img)){
				mViewPager.setCurrentItem(0);
				number.setText("1/3");
			}else if("image2".equals(img)){
				mViewPager.setCurrentItem(1);
				number.setText("2/3");
			}else{
				mViewPager.setCurrentItem(2);
				number.setText("3/3");
			}
		}else{
			number.setText("1/1");
			// Any other count, including one, shows the raw "urls" extra as a single page, so
			// urls.length becomes 1 and the counter stays "1/1".
			urls = new String[]{(getIntent().getStringExtra("urls"))};
			mViewPager.setAdapter(new TouchImageAdapter(this, urls));
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reads the field after the else branch may have replaced it; for example,
				// position 1 of three images shows "2/3".
				number.setText((position+1) + "/" + urls.length);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	public void doBack(View v) {
		finish();
	}
	static class TouchImageAdapter extends PagerAdapter {
		Context context;
		String[] urls;
		
		/**
		 * The loading, empty-URI and failure states all show the same placeholder drawable.
		 */
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.go_out_photo)
				.showImageForEmptyUri(R.drawable.go_out_photo)
				.showImageOnFail(R.drawable.go_out_photo)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
		
		public TouchImageAdapter(Context context, String[] urls) {
			this.context = context;
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			TouchImageView img = new TouchImageView(container.getContext());
			// The base URL is read from the "userinfo" preferences each time a page is created, so
			// a changed setting applies to pages built later.
			imageLoader.displayImage(SharedPreferecesUtil.getString(context, "userinfo", "imageServerUrl") + urls[position], img, defaultDisplayImageOptions);
			container.addView(img, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}
	}

	
}
