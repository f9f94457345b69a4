/*
 * Helpers for the two pages of the 问答 tab. ask posts questions as a second client, and list finds
 * a page's loaded ListView. texts reads the question rows between the header and the footer. more
 * and pull drive the footer and the pull header, and each waits until its load has ended, so the
 * next assertion sees the new rows.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The 问答 tab's two question pages, their rows, and what another user posts meanwhile. */
final class Pages {
	/** Posts questions with these texts as another client, in this order. */
	static void ask(String... texts) throws Exception {
		// One request per text, so the last text given is the newest question.
		for (String t : texts) Harness.http("upload/jibenxinxiinsert.do", "[{\"neirong\":\"" + t + "\",\"username\":\"u\"}]");
	}

	/** The list of page 0 (最新问题) or 1 (零回答), once loaded. */
	static ListView list(MainActivity main, int page) {
		FragmentActivity wenda = (FragmentActivity) Harness.tab(main);
		// FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
		// so the page is found without a reference to the adapter.
		View v = wenda.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.wendaviewpager + ":" + page).getView();
		ListView list = (ListView) v.findViewById(R.id.zuixinlist);
		// The list turns visible once its first load has ended.
		Harness.waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** The question texts the list's rows show, top to bottom. */
	static List<String> texts(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		List<String> out = new ArrayList<>();
		// Skips the header and footer. For example, 1 header, 5 rows and 1 footer give a count of
		// 7, so i runs from 1 to 5.
		for (int i = a.getHeadersCount(); i < a.getCount() - a.getFootersCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.wentimiaoshu)).getText().toString());
		}
		return out;
	}

	/** Clicks the footer and waits until its page was added. */
	static void more(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The last position of the header adapter is the footer view.
		View more = a.getView(a.getCount() - 1, null, list);
		more.performClick();
		// The footer's more view is visible again once the added page is in the list.
		Harness.waitFor(() -> more.findViewById(R.id.more).getVisibility() == View.VISIBLE);
	}

	/** A finger pulling the list down from its top and letting go; waits until the refresh ended. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y = 10, moves to 400 and 800, up at 800, all at x = 50 and the same time t.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		// The pull header is at position 0; its bar must show right after release, which proves a
		// refresh started before the wait.
		View bar = list.getAdapter().getView(0, null, list).findViewById(R.id.lvHeaderProgressBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Harness.waitFor(() -> bar.getVisibility() == View.GONE);
	}
}
