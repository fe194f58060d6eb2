/*
 * Initialises PinyinF, sorts four Industry titles with ListOrderUtil.getOrderNewList, and checks
 * that the output interleaves letter headers among the titles. A header is marked by isSelected()
 * and holds its capital letter in titlePinying, while each title carries its lowercase pinyin
 * there.
 */
package com.mobile.tcsm.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mobile.tcsm.jsonbean.Industry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Lists are sorted by the pinyin of their names and grouped under its first letter, as the
 * industry and district pickers show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinyinFTest {

	@Test
	public void namesAreSortedByPinyinUnderLetterHeaders() {
		PinyinF.init(RuntimeEnvironment.getApplication());
		ArrayList<Industry> list = new ArrayList<Industry>();
		for (String title : new String[] { "邮政", "保险", "IT 服务", "百货" }) {
			Industry ind = new Industry();
			ind.setTitle(title);
			list.add(ind);
		}

		List<String> shown = new ArrayList<String>();
		for (Industry ind : ListOrderUtil.getOrderNewList(list)) {
			shown.add(ind.isSelected() ? "[" + ind.titlePinying + "]" : ind.getTitle() + ":" + ind.titlePinying);
		}

		// 百货 (baihuo) comes before 保险 (baoxian) on the second syllable; IT 服务 becomes itfuwu,
		// lowercase and without its space, and sorts under I.
		assertEquals(Arrays.asList("[B]", "百货:baihuo", "保险:baoxian", "[I]", "IT 服务:itfuwu", "[Y]", "邮政:youzheng"),
				shown);
	}

}
