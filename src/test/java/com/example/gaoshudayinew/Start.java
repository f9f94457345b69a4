/*
 * Runs the app for a look rather than a check. It serves stubs/server-data on port 8088 and sets
 * the QQ system properties and QuanJu.qqwenjian, all before MainActivity is built, so any sign-in
 * during startup sees them. It then waits for the first tab's list and prints the tab labels, the
 * page title and each question row.
 */
package com.example.gaoshudayinew;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelratro.enity.QuanJu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command of the README, not a test (it asserts nothing): the server stand-in on
 * 127.0.0.1:8088 with a copy of stubs/server-data, the QQ stand-in's user, and MainActivity
 * under Robolectric; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// basedir comes from the build; when it is unset, new File(null, child) resolves the
		// folder against the working directory.
		Harness.serve(new File(System.getProperty("basedir"), "stubs/server-data"), 8088);
		String avatar = QuanJu.server + "/gaoshudayi/CityServlet?flag=1&flag1=image&filename=touxiang.png";
		System.setProperty("qq.openid", "start-openid");
		System.setProperty("qq.nickname", "小明");
		System.setProperty("qq.figureurl", avatar);
		QuanJu.qqwenjian = new File("qqfile").getAbsolutePath();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity hosts its tabs as child activities, and the current one is the first tab,
		// whose views hold the question list.
		Activity wenda = main.getLocalActivityManager().getCurrentActivity();
		// Rows are read only after zuixinlist is VISIBLE, which the test takes as the sign that
		// the first load has finished.
		Harness.waitFor(() -> wenda.findViewById(R.id.zuixinlist).getVisibility() == View.VISIBLE);
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			System.out.println("tab: " + ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_bottom_text)).getText());
		}
		System.out.println("page: " + ((TextView) wenda.findViewById(R.id.textzuixinwenti)).getText());
		ListAdapter rows = ((android.widget.ListView) wenda.findViewById(R.id.zuixinlist)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			// Skips any row without a tiwenrenname view, so only question rows are printed.
			if (row.findViewById(R.id.tiwenrenname) == null) continue;
			System.out.println("row: " + text(row, R.id.tiwenrenname) + " | " + text(row, R.id.tiwendate) + " | "
					+ text(row, R.id.wentimiaoshu) + " | " + text(row, R.id.wentihuifu));
		}
		// stop(0) closes the server without waiting for open exchanges, so the port is released
		// when the run ends.
		Harness.server.stop(0);
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
