/*
 * Shows every image path from the system media store in a grid, newest first, and lets the user
 * toggle up to a maximum number of them. allPaths is filled once in init and is indexed by grid
 * position. selectedPaths holds the chosen paths in tap order and drives both the cap and the
 * checkbox shown in each cell. getMaxCount and putResult are protected, so a subclass can change
 * the limit or how the paths go into the result.
 */
package com.mobile.tcsm.ui.photo;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

/**
 * 相册多选：列出系统图库里的图片，最多选 extra "count" 张，"完成" 时以 RESULT_OK 返回 extra "pic_paths"
 * （ArrayList<String> 文件路径）；一张未选时按取消返回。
 */
public class MainActivity extends BaseActivity {

	private final ArrayList<String> allPaths = new ArrayList<String>();
	private final ArrayList<String> selectedPaths = new ArrayList<String>();
	private int count;
	private PhotoAdapter adapter;

	@Override
	public void init() {
		setTitleString("相册");
		setTopRightButtonText("完成");
		count = getMaxCount();
		// Only the file path column is read; a null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				allPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		GridView gridView = (GridView) findViewById(R.id.gridView);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = allPaths.get(position);
				// Selection is matched by path text, so tapping a chosen picture unselects it and
				// never counts against the limit.
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
				} else if (selectedPaths.size() < count) {
					selectedPaths.add(path);
				} else {
					ToastUtil.showToastWaring(MainActivity.this, "最多只能选择" + count + "张图片");
				}
				// Redraws the cells so the checkboxes follow selectedPaths.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** How many pictures may be picked. */
	protected int getMaxCount() {
		// Defaults to 9 when the caller passes no "count".
		return getIntent().getIntExtra("count", 9);
	}

	/** Puts the picked paths into the result intent. */
	protected void putResult(Intent data, ArrayList<String> paths) {
		data.putStringArrayListExtra("pic_paths", paths);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_photo;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// Nothing picked counts as cancelled.
		if (selectedPaths.isEmpty()) {
			finish();
			return;
		}
		Intent data = new Intent();
		// A copy is handed over, so the result does not share the activity's own list.
		putResult(data, new ArrayList<String>(selectedPaths));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return allPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Cells are recycled, so the image and the checkbox are set on every call, not
				// only when a cell is inflated.
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.list_photo_item, parent, false);
			}
			String path = allPaths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.image));
			((CheckBox) convertView.findViewById(R.id.check)).setChecked(selectedPaths.contains(path));
			return convertView;
		}
	}
}
