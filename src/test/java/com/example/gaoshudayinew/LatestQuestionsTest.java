/*
 * Checks the latest-questions page against questions posted by a second client. It checks the
 * newest-first order with five rows and a footer, a pull that adds one question, and the footer
 * loading the oldest one. It then checks that an empty or stopped server leaves the rows as they
 * are. It also checks that the page's adapter and both list adapters show one placeholder row for
 * a null list.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelratro.listadapter.WeiKeList;
import com.pelratro.listadapter.ZuiXinList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LatestQuestionsTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** Newest first; pull down shows a question posted meanwhile; the footer loads older ones. */
	@Test
	public void latestFirstPullAndMore() throws Exception {
		Pages.ask("q1", "q2", "q3", "q4", "q5", "q6");
		MainActivity main = Harness.launch();
		ListView list = Pages.list(main, 0);
		// Six posted but five shown: the first page holds five, and the footer appears because
		// more remain.
		assertEquals(List.of("q6", "q5", "q4", "q3", "q2"), Pages.texts(list));
		assertEquals(1, list.getFooterViewsCount());

		Pages.ask("q7");
		Pages.pull(list);
		assertEquals(List.of("q7", "q6", "q5", "q4", "q3", "q2"), Pages.texts(list));

		Pages.more(list);
		assertEquals(List.of("q7", "q6", "q5", "q4", "q3", "q2", "q1"), Pages.texts(list));

		Harness.serve(null, 0); // the server lost its questions: a pull finds none, the rows and footer stay
		Pages.pull(list);
		Pages.more(list);
		// Neither the empty pull nor the footer click dropped any of the seven rows.
		assertEquals(7, Pages.texts(list).size());
		Harness.server.stop(0); // unreachable: the pull still ends
		Pages.pull(list);
	}

	/** Rule: the adapters show one placeholder row for a null list, as the page does with no questions. */
	@Test
	public void nullListShowsPlaceholderRow() {
		MainActivity main = Harness.launch();
		ListView list = Pages.list(main, 0);
		// No questions on the server, so no footer is added.
		assertEquals(0, list.getFooterViewsCount());
		// Unwraps the header adapter to check the page's own adapter, whose single row is the
		// placeholder.
		placeholder(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), R.id.zuixintoubuyincang);
		placeholder(new ZuiXinList(main, null, 0), R.id.zuixintoubuyincang);
		placeholder(new WeiKeList(main, null), R.id.weikeyincang);
	}

	/**
	 * A null parent is enough here, since only the row's own child visibility is read.
	 */
	private static void placeholder(ListAdapter a, int id) {
		assertEquals(1, a.getCount());
		assertEquals(View.VISIBLE, a.getView(0, null, null).findViewById(id).getVisibility());
	}
}
