/*
 * Checks the 我的提问 and 我的回答 lists reached from the 我的 tab once a user is signed in. Setup posts
 * questions and answers from "me" and "other" and signs in "me". It also puts an avatar where the
 * stored avatar URL points. Each list is built from the intent the tab started and must show only
 * that user's entries; a pull must then add new ones. A second user with no answers at first gets
 * one after a pull.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
		// One question each for 'me' and 'other', so each of 'me's lists must show exactly one
		// entry.
		Harness.http("upload/jibenxinxiinsert.do", "[{openId:'me',neirong:'Q1'},{openId:'other',neirong:'Q2'}]");
		// One answer each from 'me' and 'other'; only A1 may appear in 'me's answers.
		Harness.http("upload/huifuinsert.do", "[{id:2,huifuneirong:'A1',huifuzheopenid:'me'},{id:1,huifuneirong:'A2',huifuzheopenid:'other'}]");
		// Written before launch, so the tab starts already signed in.
		Harness.signIn("me", "我");
		File dir = new File(Harness.data, "question/image");
		dir.mkdirs();
		// Named me.png to match the avatar URL that signIn stores for openId "me".
		Files.copy(new File(System.getProperty("basedir"), "stubs/server-data/question/image/touxiang.png").toPath(),
				new File(dir, "me.png").toPath());
	}

	/** 我的提问 / 我的回答 list only the user's own; pull to refresh; back closes. */
	@Test
	public void myQuestionsAndAnswers() throws Exception {
		MainActivity main = Harness.launch();
		main.getTabHost().setCurrentTab(2);
		Activity wode = Harness.tab(main);
		// The user info panel shows once the tab has read the signed-in state.
		Harness.waitFor(() -> wode.findViewById(R.id.yonghuxinxi).getVisibility() == View.VISIBLE);
		wode.findViewById(R.id.yonghuqianjin2).performClick();
		ListView answers = open(wode);
		Harness.waitFor(() -> texts(answers).equals(List.of("A1")));

		wode.findViewById(R.id.yonghuqianjin1).performClick();
		ListView questions = open(wode);
		Harness.waitFor(() -> texts(questions).equals(List.of("Q1")));
		Harness.http("upload/jibenxinxiinsert.do", "[{openId:'me',neirong:'Q3'}]");
		// A drag from y = 10 to y = 900 with one move, all at the same time t, is enough for the
		// list to refresh.
		long t = SystemClock.uptimeMillis();
		questions.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		questions.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
		questions.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
		// The new question comes first, before the older Q1.
		Harness.waitFor(() -> texts(questions).equals(List.of("Q3", "Q1")));

		// The list belongs to MyAllActivity, so its context is the screen whose back control is
		// tested.
		Activity my = (Activity) questions.getContext();
		my.findViewById(R.id.myallfanhui).performClick();
		assertTrue(my.isFinishing());
	}

	/** 我的回答 with none yet; a pull shows an answer given meanwhile. */
	@Test
	public void answersAfterEmptyLoad() throws Exception {
		// Replaces the stored user with "you", who has no answers yet.
		Harness.signIn("you", "你");
		MainActivity main = Harness.launch();
		main.getTabHost().setCurrentTab(2);
		Harness.tab(main).findViewById(R.id.yonghuqianjin2).performClick();
		ListView answers = open(Harness.tab(main));
		// A visible list is the sign that the first, empty load has ended.
		Harness.waitFor(() -> answers.getVisibility() == View.VISIBLE);
		Harness.http("upload/huifuinsert.do", "[{id:1,huifuneirong:'A3',huifuzheopenid:'you'}]");
		Pages.pull(answers);
		Harness.waitFor(() -> texts(answers).equals(List.of("A3")));
	}

	private static ListView open(Activity wode) {
		Activity my = Robolectric.buildActivity(MyAllActivity.class, shadowOf(wode).getNextStartedActivity()).setup().get();
		return my.findViewById(R.id.zuixinlist);
	}

	private static List<String> texts(ListView list) {
		List<String> out = new ArrayList<>();
		// Starting at the header count skips the pull header; each row's text is read from
		// wentimiaoshu.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.wentimiaoshu)).getText().toString());
		return out;
	}
}
