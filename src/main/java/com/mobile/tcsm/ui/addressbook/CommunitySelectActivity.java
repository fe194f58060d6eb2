/*
 * Lets the user pick one of four community types, each a tappable row tied to a fixed ID string
 * (18, 21, 22 or 24) and a check image. On start it reads the caller's "currentTypeID" extra and
 * pre-checks the matching row through selectedById. A tap in onClick checks the tapped row,
 * returns its ID as "communityTypeId" with result code 1, and closes the screen.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

/**
 * 小区类别
 */
public class CommunitySelectActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * selectedId is written by both onClick and selectedById but only read in onClick, where it
	 * goes into the result.
	 */
	private String currentTypeID,selectedId;
	private ImageView img_comp, img_sh, img_xh, img_gy;

	@Override
	public void init() {
		this.setTitleString(getString(R.string.communityKinds));
		Intent intent = getIntent();
		currentTypeID = intent.getStringExtra("currentTypeID");
		
		findViewById(R.id.layout_comp).setOnClickListener(this);
		findViewById(R.id.layout_sh).setOnClickListener(this);
		findViewById(R.id.layout_xh).setOnClickListener(this);
		findViewById(R.id.layout_gy).setOnClickListener(this);

		img_comp = (ImageView) findViewById(R.id.img_comp);
		img_sh = (ImageView) findViewById(R.id.img_sh);
		img_xh = (ImageView) findViewById(R.id.img_xh);
		img_gy = (ImageView) findViewById(R.id.img_gy);

		// An empty or unrecognised currentTypeID checks no row and leaves selectedId null.
		if (!Tool.isEmpty(currentTypeID)) {
			if ("21".equals(currentTypeID)) {
				selectedById(R.id.layout_sh);
			} else if ("22".equals(currentTypeID)) {
				selectedById(R.id.layout_xh);
			} else if ("18".equals(currentTypeID)) {
				selectedById(R.id.layout_comp);
			} else if ("24".equals(currentTypeID)) {
				selectedById(R.id.layout_gy);
			}
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_communityselect;
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void LeftTopButtonClick() {
		// Leaves without setResult, so the caller sees the default cancelled result and no ID.
		finish();

	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		// Same as the top-left button: no result is set, so the previous choice stays with the
		// caller.
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// The default branch never calls setResult, so a click from any other view still closes
		// the screen but returns no ID.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_comp:
			selectedId="18";
			img_comp.setBackgroundResource(R.drawable.checkon);
			img_sh.setBackgroundResource(R.drawable.check);
			img_xh.setBackgroundResource(R.drawable.check);
			img_gy.setBackgroundResource(R.drawable.check);
			intent.putExtra("communityTypeId", selectedId);
			// The code is 1 rather than RESULT_OK (-1), so the caller must test for 1.
			this.setResult(1, intent);
			break;
		case R.id.layout_sh:
			selectedId="21";
			img_comp.setBackgroundResource(R.drawable.check);
			img_sh.setBackgroundResource(R.drawable.checkon);
			img_xh.setBackgroundResource(R.drawable.check);
			img_gy.setBackgroundResource(R.drawable.check);
			intent.putExtra("communityTypeId", selectedId);
			this.setResult(1, intent);
			break;
		case R.id.layout_xh:
			selectedId="22";
			img_comp.setBackgroundResource(R.drawable.check);
			img_sh.setBackgroundResource(R.drawable.check);
			img_xh.setBackgroundResource(R.drawable.checkon);
			img_gy.setBackgroundResource(R.drawable.check);
			intent.putExtra("communityTypeId", selectedId);
			this.setResult(1, intent);
			break;
		case R.id.layout_gy:
			selectedId="24";
			img_comp.setBackgroundResource(R.drawable.check);
			img_sh.setBackgroundResource(R.drawable.check);
			img_xh.setBackgroundResource(R.drawable.check);
			img_gy.setBackgroundResource(R.drawable.checkon);
			intent.putExtra("communityTypeId", selectedId);
			this.setResult(1, intent);
			break;
		default:
			break;
		}
		// finish runs after every click, so the new check mark is shown only until the screen
		// closes.
		finish();

	}
	
	/**
	 * Repeats onClick's image updates without setting a result or finishing. For example, "22"
	 * maps to layout_xh, checks img_xh and sets selectedId to "22".
	 */
	private void selectedById(int id) {
		switch (id) {
		case R.id.layout_comp:
			selectedId="18";
			img_comp.setBackgroundResource(R.drawable.checkon);
			img_sh.setBackgroundResource(R.drawable.check);
			img_xh.setBackgroundResource(R.drawable.check);
			img_gy.setBackgroundResource(R.drawable.check);
			break;
		case R.id.layout_sh:
			selectedId="21";
			img_comp.setBackgroundResource(R.drawable.check);
			img_sh.setBackgroundResource(R.drawable.checkon);
			img_xh.setBackgroundResource(R.drawable.check);
			img_gy.setBackgroundResource(R.drawable.check);
			break;
		case R.id.layout_xh:
			selectedId="22";
			img_comp.setBackgroundResource(R.drawable.check);
			img_sh.setBackgroundResource(R.drawable.check);
			img_xh.setBackgroundResource(R.drawable.checkon);
			img_gy.setBackgroundResource(R.drawable.check);
			break;
		case R.id.layout_gy:
			selectedId="24";
			img_comp.setBackgroundResource(R.drawable.check);
			img_sh.setBackgroundResource(R.drawable.check);
			img_xh.setBackgroundResource(R.drawable.check);
			img_gy.setBackgroundResource(R.drawable.checkon);
			break;
		default:
			break;
		}
	}

}
