/*
 * Checks the video tab against a server that serves a copy of stubs/server-data. It waits for the
 * six videos and a row's picture, then picks 第3课 on the course screen. It hands that result back
 * to the tab and waits until only that course's single video is listed. Tapping the row must start
 * an ACTION_VIEW intent whose URI is QuanJu.getone followed by the file name.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratro.enity.QuanJu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseVideosTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
		// reset already started a server, so the 0 here is ignored and the copy is served on the
		// same port, which QuanJu.server already points at.
		Harness.serve(new File(System.getProperty("basedir"), "stubs/server-data"), 0);
		new File("data/data/com.example.gaoshudayinew/database/gaoshudayi.db").delete(); // MainActivity copies it again
	}

	/** All videos with their pictures; 全部课程 → a course → only its videos; a tap views QuanJu.getone + file. */
	@Test
	public void videosFilteredByChosenCourse() {
		MainActivity main = Harness.launch();
		main.getTabHost().setCurrentTab(1);
		Activity weike = Harness.tab(main);
		ListView list = weike.findViewById(R.id.weikelist);
		// The list fills from background work, so waitFor runs the main looper until six visible
		// titles exist.
		Harness.waitFor(() -> titles(list).size() == 6);
		assertEquals("函数的概念与性质", titles(list).get(0));
		assertEquals("定积分的定义与性质", titles(list).get(5));
		View row = list.getChildAt(0);
		// The row's bar is hidden once its picture has loaded, so only after that can the bitmap
		// width be read.
		Harness.waitFor(() -> row.findViewById(R.id.weikebar).getVisibility() == View.GONE);
		assertEquals(48, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.weikeimage)).getDrawable()).getBitmap().getWidth());

		weike.findViewById(R.id.quanbukecheng).performClick();
		Intent request = shadowOf(weike).getNextStartedActivityForResult().intent;
		Activity courses = Robolectric.buildActivity(AllKeChengListActivity.class, request).setup().get();
		ListView chapters = courses.findViewById(R.id.quanbukechenglist);
		LinearLayout first = chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.zhangjielinear1);
		first.getChildAt(2).performClick(); // 第3课-函数的连续性
		assertEquals(Activity.RESULT_OK, shadowOf(courses).getResultCode());
		// Passes the course screen's OK result and intent back to the tab, as onActivityResult
		// would get them on a device.
		shadowOf(weike).receiveResult(request, Activity.RESULT_OK, shadowOf(courses).getResultIntent());
		list.performItemClick(null, 1, 1); // an old row while the course loads: nothing opens
		Harness.waitFor(() -> titles(list).size() == 1);
		assertEquals("函数的连续与间断", titles(list).get(0));

		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(weike).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The played file is the course's video name joined directly onto QuanJu.getone, with no
		// separator added here.
		assertEquals(QuanJu.getone + "lianxuxing.3gp", view.getData().toString());
	}

	/**
	 * Collects only titles whose view is VISIBLE and skips hidden rows. The adapter is checked on
	 * every pass, so the result is an empty list until the first load sets it.
	 */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.weikebiaoti);
			if (t.getVisibility() == TextView.VISIBLE) out.add(t.getText().toString());
		}
		return out;
	}
}
