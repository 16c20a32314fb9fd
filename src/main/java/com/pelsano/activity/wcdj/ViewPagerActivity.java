/*
 * Shows one to three images in a swipeable, zoomable pager, with a counter such as "2/3" and a
 * button to save the current image to the device gallery. The image list and starting page come
 * from intent extras. In offline mode the entries are local file paths decoded directly. Otherwise
 * they are relative paths, prefixed with a server address read from preferences and loaded by
 * imageLoader. The page listener keeps indexP in step with the visible page, and saving uses
 * indexP to fetch that image with Glide and write it as a PNG.
 */
package com.pelsano.activity.wcdj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorroro.UserInfoManager;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.view.ExtendedViewPager;
import com.pelsano.activity.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewPagerActivity extends TopActivity {
	TextView number;
	ExtendedViewPager mViewPager;
	String img;
	String[] urls;
	boolean isOffOnline;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.pelsano.activity.R.layout.activity_viewpager);
		((TextView) findViewById(com.pelsano.activity.R.id.head_title))
				.setText("图片");
		number = (TextView) findViewById(com.pelsano.activity.R.id.number);
		mViewPager = (ExtendedViewPager) findViewById(com.pelsano.activity.R.id.view_pager);
		img = getIntent().getStringExtra("img");
		// The "urls" extra is split into an array, and its length decides which branch below sets
		// up the pager.
		urls = ArrayUtils.convertStrToArray2(getIntent()
				.getStringExtra("urls"));
		isOffOnline = getIntent().getBooleanExtra("isOffOnline",false);
		
		findViewById(com.pelsano.activity.R.id.save).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Saving works only in online mode; offline, the tap does nothing.
							if (!isOffOnline) {
								Glide.with(ViewPagerActivity.this)
										.load(UserInfoManager.getInstance().imageUrl()+urls[indexP]).asBitmap().into(new SimpleTarget<Bitmap>() {
											@Override
											public void onStart() {
												super.onStart();
												// The progress dialog opened here is closed by
												// onLoadFailed or by saveMyBitmap on either outcome.
												showProgressDialog();
											}
											@Override
											public void onLoadFailed(Exception e, Drawable errorDrawable) {
												removeProgressDialog();
												showToast("图片保存失败");
											}

											@Override
											public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
												// 注意这里多了一个参数glideAnimation
												saveMyBitmap(System.currentTimeMillis()+"",bitmap);
											}
										});
							}
						} catch (Exception e) {
							showToast("保存失败");
						}
					}
				});

		// The img extra picks the starting page: "image1" selects the first page, "image2" the
		// second (only with three images), and anything else the last page.
		if (urls.length == 2) {
			mViewPager.setAdapter(new TouchImageAdapter(this, urls));
			if ("image1".equals(img)) {
				number.setText("1/2");
				mViewPager.setCurrentItem(0);
			} else {
				number.setText("2/2");
				mViewPager.setCurrentItem(1);
			}
		} else if (urls.length == 3) {
			mViewPager.setAdapter(new TouchImageAdapter(this, urls));
			if ("image1".equals(img)) {
				mViewPager.setCurrentItem(0);
				number.setText("1/3");
			} else if ("image2".equals(img)) {
				mViewPager.setCurrentItem(1);
				number.setText("2/3");
			} else {
				mViewPager.setCurrentItem(2);
				number.setText("3/3");
			}
		} else {
			number.setText("1/1");
			// Any other length, including one, falls back to treating the whole raw extra as a
			// single URL.
			urls = new String[] { getIntent().getStringExtra("urls") };
			mViewPager.setAdapter(new TouchImageAdapter(this, urls));

		}
		// Set once here because onPageSelected does not fire for the initial setCurrentItem.
		indexP = mViewPager.getCurrentItem();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indexP = position;
				// The counter is 1-based, so position 1 of three images shows "2/3".
				number.setText((position + 1) + "/" + urls.length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void doBack(View sender) {
		finish();
	}

	/**
	 * Creates a new TouchImageView for each page and returns the view itself as the page key,
	 * which isViewFromObject checks by identity.
	 */
	class TouchImageAdapter extends PagerAdapter {
		Context context;
		String[] urls;

		/**
		 * The same placeholder image shows while loading, for an empty URI and on failure, with
		 * memory and disk caching and EXIF orientation applied.
		 */
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.pelsano.activity.R.drawable.go_out_photo)
				.showImageForEmptyUri(com.pelsano.activity.R.drawable.go_out_photo)
				.showImageOnFail(com.pelsano.activity.R.drawable.go_out_photo).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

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
			try {
				if (isOffOnline) {
					// A missing file leaves the page blank instead of showing the placeholder.
					if (new File(urls[position]).exists()) {
						BitmapFactory.Options ops = new BitmapFactory.Options();
						// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the
						// memory of large local photos.
						ops.inPreferredConfig = Bitmap.Config.RGB_565;
						Bitmap bitmap = BitmapFactory
								.decodeFile(urls[position], ops);
						img.setImageBitmap(bitmap);
					}
				} else {
					imageLoader.displayImage(
							SharedPreferecesUtil.getString(context, "userinfo",
									"imageServerUrl") + urls[position], img,
							defaultDisplayImageOptions);
				}

				// The view is added to the container even when nothing was loaded into it, so the
				// pager always gets a page back.
				container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view from the container pairs with addView in instantiateItem, so pages
			// that scroll out of range are released.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Index of the visible page. It is written by onCreate and onPageSelected and read when
	 * saving.
	 */
	private int indexP = 0;
	/**
	 * * 保存文件，文件名为当前日期
	 */
	private void saveMyBitmap(final String bitName, final Bitmap bitmap) {
		String sdCardPath = Environment.getExternalStorageDirectory().getPath();
		String path = sdCardPath +"/DCIM/Camera";
		File file = new File(path + "/" + bitName + ".png");
		FileOutputStream fos = null;
		try {
			// Does not create the Camera folder, so if it is missing an IOException reports a
			// failed save.
			file.createNewFile();
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			// Without the scan broadcast, the new file would not show up in gallery apps until the
			// next media scan.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.parse("file://" + file.getPath());
			intent.setData(uri);
			this.sendBroadcast(intent);
			removeProgressDialog();
			showToast("图片保存成功");
		} catch (IOException e) {
			removeProgressDialog();
			showToast("图片保存失败");
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, so it is released on both the success and the
			// failure path.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
