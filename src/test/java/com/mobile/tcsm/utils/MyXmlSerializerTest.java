/*
 * Runs MyXmlSerializer's three readers under Robolectric on the app's citys.xml, hobbies.xml and
 * phoneno.xml assets, then checks counts, first entries and the child lists rebuilt from parent_id
 * or fatherid. Each reader returns one flat ArrayList, so any hierarchy exists only in those id
 * fields. A last case hands readXml an in-memory stream cut off mid-tag, to pin down what a parse
 * error leaves in the result.
 */
package com.mobile.tcsm.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.mobile.tcsm.jsonbean.CommonPhoneNo;
import com.mobile.tcsm.jsonbean.Hobby;
import com.mobile.tcsm.jsonbean.Industry;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Reads the shipped assets the way the screens do (MyXmlSerializer on getAssets().open) and links
 * the entries as the pickers do, by parent id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyXmlSerializerTest {

	/**
	 * The Robolectric application supplies both the Context argument and the AssetManager that
	 * opens each asset stream.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readXmlGivesCitiesAndTheirDistrictsSkippingExtraColumns() throws Throwable {
		ArrayList<Industry> all = MyXmlSerializer.readXml(context, context.getAssets().open("citys.xml"));

		// 28 counts cities and districts together, since readXml does not nest them.
		assertEquals(28, all.size());
		Industry beijing = all.get(0);
		assertEquals(Arrays.asList("1494", "北京市", "0"),
				Arrays.asList(beijing.getId(), beijing.getTitle(), beijing.getParent_id()));
		List<String> districts = new ArrayList<String>();
		for (Industry i : all) {
			// Districts keep file order because the flat list is scanned front to back for a
			// parent_id equal to Beijing's id.
			if (i.getParent_id().equals(beijing.getId())) {
				districts.add(i.getTitle());
			}
		}
		assertEquals(Arrays.asList("东城区", "西城区", "朝阳区", "海淀区"), districts);
	}

	@Test
	public void readXmlForHobbyStoresTheTitleAsName() throws Throwable {
		ArrayList<Hobby> hobbies = MyXmlSerializer.readXmlForHobby(context, context.getAssets().open("hobbies.xml"));

		assertEquals(8, hobbies.size());
		assertEquals("1", hobbies.get(0).getId());
		assertEquals("阅读", hobbies.get(0).getName());
	}

	@Test
	public void readXmlForCommonPhoneNoGivesGroupsAndNumbers() throws Throwable {
		ArrayList<CommonPhoneNo> all = MyXmlSerializer.readXmlForCommonPhoneNo(context,
				context.getAssets().open("phoneno.xml"));

		List<String> groups = new ArrayList<String>();
		List<String> emergency = new ArrayList<String>();
		for (CommonPhoneNo p : all) {
			// A fatherid of "0" marks a group heading; all.get(0) is taken to be the first
			// heading, 紧急电话, so its children are the emergency numbers.
			if (p.getFatherid().equals("0")) {
				groups.add(p.level1);
			} else if (p.getFatherid().equals(all.get(0).getId())) {
				emergency.add(p.getLevel2() + " " + p.getNumber());
			}
		}
		assertEquals(Arrays.asList("紧急电话", "生活服务", "银行客服"), groups);
		assertEquals(Arrays.asList("报警 110", "火警 119", "急救 120", "交通事故 122"), emergency);
	}

	@Test
	public void readXmlReturnsTheEntriesFinishedBeforeAParseError() throws Throwable {
		// The stream stops inside the second table's id column, after the first table is complete.
		String cut = "<database><table><column name=\"id\">7</column><column name=\"title\">甲</column>"
				+ "<column name=\"parent_id\">0</column></table><table><column name=\"id\">8</col";

		ArrayList<Industry> read = MyXmlSerializer.readXml(context,
				new ByteArrayInputStream(cut.getBytes("UTF-8")));

		// readXml returns the one finished Industry instead of throwing, and the partial entry
		// with id 8 never appears.
		assertEquals(1, read.size());
		assertEquals("7", read.get(0).getId());
		assertEquals("甲", read.get(0).getTitle());
	}
}
