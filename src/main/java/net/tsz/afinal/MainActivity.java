/*
 * Shows a scrolling list of remote images. onCreate splits one long delimited string into an array
 * of image ids, and an inner BaseAdapter serves one row per id. Each row view is inflated once and
 * then recycled, with a ViewHolder kept in the view's tag so later passes skip the child lookups.
 * For each row shown, the adapter builds that id's image URL and hands it, with the row's
 * ImageView, to a shared FinalBitmap, which does the loading.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivaren.samecitybusiness.R;

public class MainActivity extends Activity {
	/**
	 * Ids joined with a fixed separator after each one, the last included; onCreate splits them
	 * apart.
	 */
	String encodedIds = "a1d81bc0-215c-11e4-92e4-db7a0b1de8bdjanedoe861309e0-215c-11e4-8c42-2b802d6591a2janedoed3a50d70-212a-11e4-a4f3-effd3ffa9700janedoeefe147f0-2126-11e4-b8ec-53ef647c9d3fjanedoe8c5df840-2126-11e4-84a1-b7e59926830cjanedoe58825d90-2126-11e4-84a1-b7e59926830cjanedoeda1fa110-2125-11e4-9826-79a949e45ee7janedoe12afb560-2121-11e4-88cb-8b881d86de9ajanedoef13973d0-20f8-11e4-88cb-8b881d86de9ajanedoecadb8a50-1eca-11e4-88cb-8b881d86de9ajanedoeb4335e90-1eca-11e4-bf7f-a143412e6a20janedoe71f2eb90-1eca-11e4-bf7f-a143412e6a20janedoe28b1de50-1eca-11e4-87cb-ff0c73116f31janedoe7ec98a20-1ec7-11e4-b28d-79fc018ac2ccjanedoe9f484290-1ebe-11e4-b28d-79fc018ac2ccjanedoe226ce960-1ebe-11e4-8cc9-89fcac19e993janedoefec62c10-1ebd-11e4-8cc9-89fcac19e993janedoe116cf0a0-1eba-11e4-9bbd-0fd61b18e67ajanedoeed116240-1eb9-11e4-9bbd-0fd61b18e67ajanedoe5cadaa00-1eb0-11e4-992b-e50e109cfb32janedoefdf094f0-1eaf-11e4-a5b0-6f362bbad0ccjanedoe7237d810-1eaf-11e4-a747-65042eac327ejanedoe2eae6a50-1eaf-11e4-a747-65042eac327ejanedoe91831ff0-1eae-11e4-a747-65042eac327ejanedoe2c7ef210-1ead-11e4-afc6-3f350a1e8e23janedoe04ad6c40-1eac-11e4-8d5e-87b121e01e2ejanedoed55cd7f0-1eab-11e4-b0b4-bf25479cf224janedoec201db60-1eab-11e4-b0b4-bf25479cf224janedoea9a1e2f0-1eaa-11e4-9839-870941bed8a4janedoe8e485990-1ea9-11e4-9839-870941bed8a4janedoe081d9bf0-1e2c-11e4-94c1-1335ef65f524janedoed7716f40-1e2b-11e4-ad30-cf3f324e8688janedoea06c0be0-1e2b-11e4-bddd-ff158f64205bjanedoe5ae786e0-1e2a-11e4-af16-f9f207653147janedoe1ad73a50-1e2a-11e4-b867-8fd566c73b26janedoe52630130-1e29-11e4-b867-8fd566c73b26janedoe26cb5630-1e29-11e4-b867-8fd566c73b26janedoe14508070-1e29-11e4-a55c-3139e9b2f2dbjanedoee6cda740-1e28-11e4-b867-8fd566c73b26janedoe5e43d570-1e23-11e4-b867-8fd566c73b26janedoe42be64a0-1e23-11e4-9ec8-d5cad74e9965janedoe04f68170-1e23-11e4-b867-8fd566c73b26janedoedd8882f0-1e22-11e4-9ec8-d5cad74e9965janedoea3aca700-1e22-11e4-8961-1f26de4d7484janedoe09d123e0-1e22-11e4-b867-8fd566c73b26janedoe6f818230-1e21-11e4-b867-8fd566c73b26janedoe32ca4bb0-1e21-11e4-b867-8fd566c73b26janedoe1104d180-1e21-11e4-a55c-3139e9b2f2dbjanedoed4196ba0-1e20-11e4-b867-8fd566c73b26janedoeb9c093f0-1e20-11e4-a55c-3139e9b2f2dbjanedoe86721e10-1e20-11e4-b867-8fd566c73b26janedoe7f06db20-1e20-11e4-8961-1f26de4d7484janedoee77bd7b0-1e1f-11e4-b867-8fd566c73b26janedoe8606ce90-1e1f-11e4-b867-8fd566c73b26janedoe734f25a0-1e19-11e4-8961-1f26de4d7484janedoe03703b20-1e19-11e4-a55c-3139e9b2f2dbjanedoee3f1f1d0-1e18-11e4-9ec8-d5cad74e9965janedoed52c0dc0-1e18-11e4-a55c-3139e9b2f2dbjanedoec2b66820-1e18-11e4-8961-1f26de4d7484janedoeb9de75d0-1e18-11e4-9ec8-d5cad74e9965janedoea749fd90-1e18-11e4-a55c-3139e9b2f2dbjanedoe8f26a380-1e18-11e4-8961-1f26de4d7484janedoe8afca8e0-1e18-11e4-a55c-3139e9b2f2dbjanedoe4d113820-1e18-11e4-9ec8-d5cad74e9965janedoe08662dc0-1e18-11e4-b867-8fd566c73b26janedoec58c8800-1e17-11e4-b867-8fd566c73b26janedoeaab642f0-1e17-11e4-b867-8fd566c73b26janedoe7f77db80-1e17-11e4-b867-8fd566c73b26janedoe0666f7d0-1e17-11e4-8961-1f26de4d7484janedoe78ed2a00-1e16-11e4-b867-8fd566c73b26janedoe48367600-1e16-11e4-9ec8-d5cad74e9965janedoef2371480-1e15-11e4-a55c-3139e9b2f2dbjanedoe";
	String[] imageIds = null;
	ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__qrcodecapture);
		// String.split drops the trailing empty piece left by the final separator, so the array
		// holds only ids. An empty source would still give one empty element.
		imageIds = encodedIds.split("janedoe");
		listView = (ListView) findViewById(R.raw.pinyinindex);
		// The adapter is attached only after imageIds is filled, because getCount, getItem and
		// getView all index into it.
		listView.setAdapter(new MyAdapter());
	}

	// 加载图片
	class MyAdapter extends BaseAdapter {
		/**
		 * One FinalBitmap per adapter, created with the activity as context and reused for every
		 * row.
		 */
		FinalBitmap finalBitmap = FinalBitmap.create(MainActivity.this);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return imageIds[position];
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since imageIds is never changed after onCreate.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View view;
			// A null convertView means no recycled row is available. A new one is inflated, and
			// its child views are looked up once and cached in the tag.
			if (convertView == null) {

				view = LayoutInflater.from(MainActivity.this).inflate(R.layout.acticity_business_info, null);
				mViewHolder = new ViewHolder();
				mViewHolder.iv = (ImageView) view.findViewById(R.raw.accept_reminder);
				mViewHolder.bar = (ProgressBar) view.findViewById(R.raw.beep);
				view.setTag(mViewHolder);

			} else {
				// Recycled rows reuse the cached holder instead of searching the view tree again.
				view = convertView;
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// 将该行对应的图片加载到列表项的ImageView中
			finalBitmap.display(
					mViewHolder.iv,
					"http://203.0.113.10/imageLoad/load_image_buff/"
							+ imageIds[position] + "/00/2", true, true, 5);

			// The image request above runs on every call, so a recycled row is given the image for
			// its new position before it is returned.
			return view;
		}

		/**
		 * Keeps a row's child views so getView can reach them through the view's tag.
		 */
		class ViewHolder {
			ImageView iv;
			ProgressBar bar;
		}

	}

}
