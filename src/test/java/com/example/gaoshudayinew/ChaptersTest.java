/*
 * Checks the chapter list that the course screen builds from the app's local database. The test
 * opens tab 1 and clicks its all-courses control. It builds AllKeChengListActivity from the intent
 * that the tab asked to start for a result. It flattens each chapter row into one string and then
 * checks that the back control finishes the screen with no result.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {
	@Before
	public void setUp() throws Exception {
		// Restarts an empty server and puts QuanJu's statics back to first-start values, so
		// nothing from an earlier test shows up here.
		Harness.reset();
		// MainActivity copies the course database again
		new File("data/data/com.example.gaoshudayinew/database/gaoshudayi.db").delete();
	}

	/** Each chapter of the local database with its courses 第1课-…; back closes it. */
	@Test
	public void chaptersWithNumberedCourses() {
		MainActivity main = Harness.launch();
		main.getTabHost().setCurrentTab(1);
		Activity weike = Harness.tab(main);
		weike.findViewById(R.id.quanbukecheng).performClick();
		// Robolectric only records startActivityForResult, so the test builds the requested
		// activity itself from the recorded intent.
		Activity courses = Robolectric.buildActivity(AllKeChengListActivity.class,
				shadowOf(weike).getNextStartedActivityForResult().intent).setup().get();
		ListView list = courses.findViewById(R.id.quanbukechenglist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("第一章 函数与极限|第1课-函数|第2课-数列的极限|第3课-函数的连续性", row(list, 0));
		assertEquals("第二章 导数与微分|第1课-导数的概念|第2课-求导法则", row(list, 1));
		assertEquals("第三章 积分|第1课-不定积分|第2课-定积分", row(list, 2));

		courses.findViewById(R.id.kechengfanhui).performClick();
		assertTrue(courses.isFinishing());
		// Back finishes the screen without setting a result, so the caller gets the default
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(courses).getResultCode());
	}

	/**
	 * Joins the chapter name and each course name under zhangjielinear1 with '|', for example "第二章
	 * 导数与微分|第1课-导数的概念|第2课-求导法则". A null convertView makes the adapter inflate a fresh row, so the
	 * text comes only from the adapter's data.
	 */
	private static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.zhangjiename)).getText());
		LinearLayout kecheng = row.findViewById(R.id.zhangjielinear1);
		for (int k = 0; k < kecheng.getChildCount(); k++)
			s.append('|').append(((TextView) kecheng.getChildAt(k).findViewById(R.id.kechengname)).getText());
		return s.toString();
	}
}
