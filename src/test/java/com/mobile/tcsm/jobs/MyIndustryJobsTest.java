/*
 * Drives four industry pickers of the "我的" tab (供应, 需求, 行业 and 产品类别) under Robolectric with a
 * logged-in user. The choose helper clicks a level's label, checks that the industry list was
 * started and answers it with the level as result code plus an id and name. Tests check the filled
 * labels, toasts, the user's record in the store after a submit, and the result intent handed
 * back. Lower levels refuse to open until the level above is chosen.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.jobs.MyProfileJobsTest.open;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.text;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.ui.my.MyInFoGongYingActivity;
import com.mobile.tcsm.ui.my.MyInFoXuQiuActivity;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MyInfoIndustryActivity;
import com.mobile.tcsm.ui.my.MyproductIdustryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.Store;

/**
 * Jobs of the industry level pickers of the "我的" tab (供应, 需求, 行业, 产品类别), run as a person
 * does them. Each level is chosen in the industry list, which answers with the level as its result
 * code and the chosen "id" and "name".
 */
@RunWith(RobolectricTestRunner.class)
public class MyIndustryJobsTest {

	/**
	 * Store record of the logged-in user, read after a submit to see which level was saved.
	 */
	private Store.User user;

	/**
	 * Clearing the activities started by login lets tests treat a null next activity as nothing
	 * opened.
	 */
	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		user = AppHarness.backend.store.user(AppHarness.register("13800000001", "secret1", "赵一"));
		AppHarness.login("13800000001", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // those of the login
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** Taps the level's label and lets the industry list answer with the chosen entry. */
	private static void choose(Activity a, int label, int level, String id, String name) {
		// The result code carries the level, which tells the screen which label to fill.
		a.findViewById(label).performClick();
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(IndustryListActivity.class.getName(), asked.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(asked.intent, level, new Intent().putExtra("id", id).putExtra("name", name));
	}

	/**
	 * Taps a cell of the screen's grid, passing the position as both position and id.
	 */
	private static void tapGrid(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * After three levels the grid offers two last-level entries; tapping the first should save id
	 * 407 and hand it back with the names.
	 */
	@Test
	public void supplyLevelsArePublished() {
		MyInFoGongYingActivity a = open(MyInFoGongYingActivity.class, new Intent());
		choose(a, R.id.industryone_txt, 1, "101", "电子电工");
		choose(a, R.id.industrytwo_txt, 2, "202", "电工电气");
		choose(a, R.id.industrythree_txt, 3, "304", "开关插座");
		assertEquals(2, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
		tapGrid(a, 0); // 墙壁开关
		a.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(a::isFinishing);
		assertEquals("407", user.demand_industry_level); // the UI's 供应 is kept as demand
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The chosen levels come back in a Bundle stored under "bundle".
		Bundle chosen = shadowOf(a).getResultIntent().getBundleExtra("bundle");
		assertEquals("开关插座 墙壁开关 407", chosen.getString("level3_name") + " " + chosen.getString("level4_name") + " "
				+ chosen.getString("level4_id"));
	}

	/**
	 * Each refusal is a toast and starts nothing; the back-labelled button returns result code
	 * 111.
	 */
	@Test
	public void supplyLevelsAreChosenTopDown() {
		MyInFoGongYingActivity a = open(MyInFoGongYingActivity.class, new Intent());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请选择资源", toast());
		a.findViewById(R.id.industrytwo_txt).performClick();
		assertEquals("请先选择一级资源!", toast());
		a.findViewById(R.id.industrythree_txt).performClick();
		assertEquals("请先选择二级资源!", toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.btn_type).performClick();
		assertEquals(111, shadowOf(a).getResultCode());
	}

	/**
	 * Given only the last-level id "405", the screen fills the three upper labels itself; with
	 * isPublish true it opens MyInfoEdit after saving.
	 */
	@Test
	public void demandPrefilledFromMyLevelIsPublishedAndOpensTheProfile() {
		Intent intent = new Intent().putExtra("id", "405").putExtra("isPublish", true);
		MyInFoXuQiuActivity a = open(MyInFoXuQiuActivity.class, intent);
		assertEquals("电子电工", text(a, R.id.industryone_txt));
		assertEquals("电工电气", text(a, R.id.industrytwo_txt));
		assertEquals("电线电缆", text(a, R.id.industrythree_txt));
		a.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(a::isFinishing);
		assertEquals("405", user.supply_industry_level); // the UI's 需求 is kept as supply
		assertEquals(MyInfoEdit.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myIndustryLevelsAreSubmitted() {
		// All four levels are chosen and the last one, 403, is saved as the user's industry.
		MyInfoIndustryActivity a = open(MyInfoIndustryActivity.class, new Intent());
		choose(a, R.id.industryone_txt, 1, "101", "电子电工");
		choose(a, R.id.industrytwo_txt, 2, "201", "电子元器件");
		choose(a, R.id.industrythree_txt, 3, "302", "电阻电容");
		choose(a, R.id.industryfour_txt, 4, "403", "贴片电阻");
		a.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(() -> "提交成功".equals(toast()));
		assertEquals("403", user.company_industry_id);
	}

	@Test
	public void myIndustryLevelsAreChosenTopDown() {
		MyInfoIndustryActivity a = open(MyInfoIndustryActivity.class, new Intent());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请选择行业", toast());
		a.findViewById(R.id.industrytwo_txt).performClick();
		assertEquals("请先选择一级行业!", toast());
		a.findViewById(R.id.industryfour_txt).performClick();
		assertEquals("请先选择三级行业!", toast());
		// The back key is passed straight to onKeyDown and finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void productCategoryPrefilledIsCompletedAndReturned() {
		// father_id "302" prefills the three upper levels, so only the fourth is chosen here.
		MyproductIdustryActivity a = open(MyproductIdustryActivity.class, new Intent().putExtra("father_id", "302"));
		assertEquals("电子电工", text(a, R.id.product_industryone_txt));
		assertEquals("电子元器件", text(a, R.id.product_industrytwo_txt));
		assertEquals("电阻电容", text(a, R.id.product_industrythree_txt));
		choose(a, R.id.product_industryfour_txt, 4, "403", "贴片电阻");
		a.findViewById(R.id.btn_type).performClick();
		Intent chosen = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result carries every level's id, id1 to id4 from top to bottom.
		assertEquals("101 201 302 403", chosen.getStringExtra("id1") + " " + chosen.getStringExtra("id2") + " "
				+ chosen.getStringExtra("id3") + " " + chosen.getStringExtra("id4"));
		// name4 is read as a CharSequence, not a String.
		assertEquals("贴片电阻", chosen.getCharSequenceExtra("name4").toString());
	}

	@Test
	public void productCategoryLevelsAreChosenTopDown() {
		MyproductIdustryActivity a = open(MyproductIdustryActivity.class, new Intent());
		int[] labels = { R.id.product_industrytwo_txt, R.id.product_industrythree_txt, R.id.product_industryfour_txt };
		String[] refusals = { "请先选择一级类别!", "请先选择二级类别!", "请先选择三级类别!" };
		// Labels and refusals are paired by index: each level's label names the level above it.
		for (int i = 0; i < labels.length; i++) {
			a.findViewById(labels[i]).performClick();
			assertEquals(refusals[i], toast());
		}
		// None of the refused labels started the industry list.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
