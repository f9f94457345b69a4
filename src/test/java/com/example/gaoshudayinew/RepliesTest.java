/*
 * Checks the reply screen opened from a question row's reply counter. Two questions and three
 * replies are posted: two of the replies point at id 1 and one at id 2. The row for q1 must show a
 * count of 2 and pass it to HuiDaActivity. That screen lists only q1's replies, newest first, with
 * no controls for answering. A reply's recording makes a new player for each tap and releases the
 * previous one, even when the new source fails.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepliesTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** 回复:N on a row lists that question's replies, newest first, read-only; a reply's recording plays, stopping the one before. */
	@Test
	public void repliesOfTheRowsQuestionReadOnly() throws Exception {
		Harness.http("upload/jibenxinxiinsert.do", "[{\"username\":\"小红\",\"neirong\":\"q1\"},{\"username\":\"小刚\",\"neirong\":\"q2\"}]");
		Harness.http("upload/huifuinsert.do", "[{\"id\":1,\"huifuneirong\":\"先求导\",\"huifuzhe\":\"甲\"},"
				+ "{\"id\":2,\"huifuneirong\":\"别的\",\"huifuzhe\":\"乙\"},{\"id\":1,\"huifuneirong\":\"再代入\",\"huifuzhe\":\"丙\",\"huifuluyin\":\"r.mp3\"}]");
		MainActivity main = Harness.launch();
		Activity wenda = Harness.tab(main);
		ListView list = wenda.findViewById(R.id.zuixinlist);
		Harness.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Newest first puts q2 before q1, and position 0 is the list's header, so q1 is at
		// position 2.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("q1", text(row, R.id.wentimiaoshu));
		TextView huifu = row.findViewById(R.id.wentihuifu);
		// The label is the text, a glyph character and the number of replies, 2.
		assertEquals("回复\ue63e:2", huifu.getText().toString());
		huifu.performClick();
		Intent started = shadowOf(wenda).getNextStartedActivity();
		// The reply count is passed along as the "huifu" extra.
		assertEquals(2, started.getIntExtra("huifu", 0));
		HuiDaActivity huida = Robolectric.buildActivity(HuiDaActivity.class, started).setup().get();
		ListView replies = huida.findViewById(R.id.wentilist1);
		Harness.waitFor(() -> replies.getVisibility() == View.VISIBLE);
		// The title is built from the asker's name.
		assertEquals("小红的提问", ((TextView) huida.findViewById(R.id.toptext)).getText().toString());
		ListAdapter rows = replies.getAdapter();
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, replies);
		// 丙's reply was posted last, so it comes first.
		assertEquals("丙", text(first, R.id.tiwenrenname));
		assertEquals("再代入", text(first, R.id.wentimiaoshu));
		// The reply row's bottom bar is hidden on this read-only screen.
		assertEquals(View.GONE, first.findViewById(R.id.wentibottom).getVisibility());
		// Its recording plays: one player a tap, the one playing released; a recording that fails plays nothing.
		View play = first.findViewById(R.id.chakanuserluyin);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every source reports 1000 ms, so each player can reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		for (int n = 1; n <= 2; n++) {
			// Copied because the lambda below needs an effectively final value.
			int tap = n;
			play.performClick();
			// The check waits until the newest player plays, not just until some player exists.
			Harness.waitFor(() -> players.size() >= tap && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
		}
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// The next player set to this same recording throws an IOException.
		ShadowMediaPlayer.addException(players.get(1).getDataSource(), new IOException());
		play.performClick();
		Harness.waitFor(() -> players.size() > 2);
		// The second player is released when the failing tap comes.
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		assertEquals("先求导", text(rows.getView(1, null, replies), R.id.wentimiaoshu));
		// Neither the question's bottom bar nor its input is shown, so no reply can be written
		// here.
		assertEquals(View.GONE, huida.findViewById(R.id.tiwenbottom).getVisibility());
		assertEquals(View.GONE, huida.findViewById(R.id.tiweneirong).getVisibility());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
