/*
 * Checks the second page of the question pager, which lists only questions with no replies, newest
 * first, five at a time. It checks this on the first load, after a pull to refresh and after a
 * load from the footer. answer(n) replies to the question with id n, which the test takes to be
 * qn.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZeroAnswerTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** Only unanswered questions, on the page, after a pull and from the footer. */
	@Test
	public void onlyUnansweredPullAndMore() throws Exception {
		Pages.ask("q1", "q2", "q3", "q4", "q5", "q6", "q7", "q8");
		answer(2);
		answer(8);
		MainActivity main = Harness.launch();
		Harness.tab(main).findViewById(R.id.textlinghuida).performClick();
		assertEquals(1, ((ViewPager) Harness.tab(main).findViewById(R.id.wendaviewpager)).getCurrentItem());
		ListView list = Pages.list(main, 1);
		// q2 and q8 are answered, so the first five unanswered questions, newest first, are q7
		// down to q3, and q1 is left for the footer.
		assertEquals(List.of("q7", "q6", "q5", "q4", "q3"), Pages.texts(list));

		Pages.ask("q9", "q10");
		answer(10);
		Pages.pull(list);
		// The pull adds only the new unanswered q9 on top, because q10 was answered at once; the
		// earlier rows stay.
		assertEquals(List.of("q9", "q7", "q6", "q5", "q4", "q3"), Pages.texts(list));

		Pages.more(list);
		// The footer fetches the unanswered questions older than q3, which here is only q1.
		assertEquals(List.of("q9", "q7", "q6", "q5", "q4", "q3", "q1"), Pages.texts(list));

		for (int id : new int[] {9, 7, 6, 5, 4, 3, 1}) answer(id);
		Pages.pull(list); // none left: the placeholder, with no footer to page on from
		assertEquals(0, list.getFooterViewsCount());
	}

	/** An empty page: a pull shows a question posted meanwhile. */
	@Test
	public void emptyPagePullShowsNewQuestion() throws Exception {
		// No question exists at launch, so the page starts empty before the pull.
		ListView list = Pages.list(Harness.launch(), 1);
		Pages.ask("q1");
		Pages.pull(list);
		assertEquals(List.of("q1"), Pages.texts(list));
	}

	private static void answer(int id) throws Exception {
		// Posts one reply as a JSON array, where the id field names the question being answered.
		Harness.http("upload/huifuinsert.do", "[{\"id\":" + id + ",\"huifuneirong\":\"a\"}]");
	}
}
