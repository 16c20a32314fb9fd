/*
 * onCreate copies Bimp.drr into selected, which the grid's adapter reads directly. The add button
 * starts the system picker, and onActivityResult copies each returned picture into app storage and
 * appends its path. The finish button writes selected back into Bimp.drr. The MAX limit is checked
 * both before the picker opens and while results are added, since the picker may return several
 * pictures at once.
 */
package com.pelsano.activity.photo;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelsano.activity.R;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: shows the pictures picked so far (tap one to drop it) and adds more through the
 * system's picture picker, up to 3 in all (what the senders' grids hold). "完成" puts the choice
 * into Bimp.drr; leaving with back keeps Bimp.drr as it was. Picked pictures are copied into the
 * app's files so that the senders can read them by path.
 */
public class SelectPhotoActivity extends TopActivity implements View.OnClickListener {

	private static final int MAX = 3;
	private static final int REQUEST_PICK = 1;

	private List<String> selected;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photo);
		SysApplication.getInstance().addActivity(this);
		selected = new ArrayList<String>(Bimp.drr);
		// Cell size in pixels: 100 dp, e.g. 300 at density 3.0.
		final int size = (int) (100 * getResources().getDisplayMetrics().density);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return selected.size();
			}

			@Override
			public Object getItem(int position) {
				return selected.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(SelectPhotoActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				try {
					// Decodes a thumbnail on the main thread each time a cell is bound. A file
					// that can't be read gets a null bitmap, so a reused view shows no stale
					// picture.
					image.setImageBitmap(Bimp.revitionImageSize(selected.get(position)));
				} catch (IOException e) {
					image.setImageBitmap(null);
				}
				return image;
			}
		};
		GridView grid = (GridView) findViewById(R.id.photo_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position equals selected's index, because the adapter reads selected
				// directly.
				selected.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.add_photo).setOnClickListener(this);
		findViewById(R.id.finish_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_photo) {
			if (selected.size() >= MAX) {
				showToast("最多选择" + MAX + "张图片");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Lets the picker return several pictures; onActivityResult keeps only as many as
			// still fit below MAX.
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(intent, REQUEST_PICK);
		} else if (v.getId() == R.id.finish_btn) {
			Bimp.drr.clear();
			Bimp.drr.addAll(selected);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		List<Uri> uris = new ArrayList<Uri>();
		ClipData clip = data.getClipData();
		// Pickers return a multi-selection in ClipData and a single picture in getData; both end
		// up in one list.
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		for (Uri uri : uris) {
			// Stops at the limit even in the middle of the list: with 2 already selected and 3
			// picked, only the first is copied, and then the toast shows.
			if (selected.size() >= MAX) {
				showToast("最多选择" + MAX + "张图片");
				break;
			}
			String path = copy(uri);
			// A failed copy is skipped, so fewer paths than were picked may be added.
			if (path != null) {
				selected.add(path);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Copies the picked picture into files/photo and returns the copy's path (null on failure). */
	private String copy(Uri uri) {
		File dir = new File(getFilesDir(), "photo");
		dir.mkdirs();
		// Named from the time and the current count, e.g. with one picture already selected, two
		// copies made in the same millisecond end in _1 and _2.
		File file = new File(dir, System.currentTimeMillis() + "_" + selected.size() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			FileUtil.closeQuietly(out);
			// The partial copy is removed so no broken file is left in files/photo.
			file.delete();
			showToast("图片读取失败");
			return null;
		} finally {
			FileUtil.closeQuietly(out);
			FileUtil.closeQuietly(in);
		}
	}
}
