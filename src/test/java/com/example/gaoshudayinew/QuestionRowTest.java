/*
 * Checks one question row on the latest page. The server holds an avatar, a picture and a
 * recording. The row loads both images, and the picture opens ShowPictureActivity with its URL.
 * The play control makes a new player for each tap and releases the previous one, even when the
 * new source fails. When the row is reused for other questions, the old avatar must not stay.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelratro.enity.QuanJu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionRowTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** Avatar and picture load; the picture opens ShowPictureActivity; play plays the recording, stopping the one before; a recycled row shows no other avatar. */
	@Test
	public void rowLoadsImagesShowsPictureAndPlays() throws Exception {
		// Files are fetched through CityServlet; flag1 picks the folder and filename the file.
		String url = QuanJu.server + "/gaoshudayi/CityServlet?flag=1&flag1=";
		put("image/t.png", png(3));
		put("image/p.png", png(7));
		// 64 zero bytes are enough, since the shadow player never decodes them.
		put("luyin/r.mp3", new byte[64]);
		// Oldest to newest: one with no avatar, one whose avatar u.png is never put on the server,
		// and the newest with avatar, picture and recording.
		Harness.http("upload/jibenxinxiinsert.do", "[{\"neirong\":\"no avatar\"},{\"touxiang\":\"" + url + "image&filename=u.png\"},"
				+ "{\"neirong\":\"q\",\"touxiang\":\"" + url + "image&filename=t.png\","
				+ "\"imageaddress\":\"p.png\",\"luyinaddress\":\"r.mp3\"}]");
		MainActivity main = Harness.launch();
		ListView list = Pages.list(main, 0);
		// The first data row follows the headers; subtracting the first visible position turns
		// that position into a child index.
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()); // the newest question
		Harness.waitFor(() -> row.findViewById(R.id.wentiprogress).getVisibility() == View.GONE
				&& row.findViewById(R.id.tiwentouxiangbar).getVisibility() == View.GONE);
		// The widths 3 and 7 tell the two PNGs apart, so each image is shown in its own view.
		assertEquals(3, bitmap(row, R.id.tiwentouxiang).getWidth());
		assertEquals(7, bitmap(row, R.id.wentiimage).getWidth());

		row.findViewById(R.id.wentiimage).performClick();
		Intent show = shadowOf(Harness.tab(main)).getNextStartedActivity();
		assertEquals(ShowPictureActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(url + "image&filename=p.png", show.getStringExtra("path"));
		assertEquals(2, show.getIntExtra("file", 0));

		DataSource recording = DataSource.toDataSource(url + "luyin&filename=r.mp3");
		// A 1000 ms duration with no preparation delay lets the player reach STARTED.
		ShadowMediaPlayer.addMediaInfo(recording, new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		row.findViewById(R.id.chakanuserluyin).performClick();
		Harness.waitFor(() -> players.stream().anyMatch(s -> s.getState() == ShadowMediaPlayer.State.STARTED));
		// Every player created used the row's recording URL as its source.
		for (ShadowMediaPlayer s : players) assertEquals(recording, s.getDataSource());
		// Again: one player a tap, the one playing released; then a recording that fails plays nothing.
		int n = players.size();
		row.findViewById(R.id.chakanuserluyin).performClick();
		Harness.waitFor(() -> players.size() > n && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(n + 1, players.size());
		// The player from the first tap was released when the second tap came.
		assertEquals(ShadowMediaPlayer.State.END, players.get(n - 1).getState());
		// From now on, setting this source throws an IOException.
		ShadowMediaPlayer.addException(recording, new IOException());
		row.findViewById(R.id.chakanuserluyin).performClick();
		Harness.waitFor(() -> players.size() > n + 1);
		// The player that was playing is released even though the new one fails.
		assertEquals(ShadowMediaPlayer.State.END, players.get(n).getState());

		// The row recycled for a user whose avatar is downloading, then for one with no avatar.
		for (int i = 1; i <= 2; i++) {
			// Each pass first rebinds to the newest question, which shows the 3-pixel avatar. A
			// null afterwards proves the row cleared it. i = 1 is the u.png question and i = 2 the
			// one with no avatar.
			list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
			assertEquals(3, bitmap(row, R.id.tiwentouxiang).getWidth());
			list.getAdapter().getView(list.getHeaderViewsCount() + i, row, list);
			assertNull(((ImageView) row.findViewById(R.id.tiwentouxiang)).getDrawable());
		}
	}

	/** A real PNG, width x 5 pixels. */
	static byte[] png(int width) {
		// For PNG the quality argument is ignored; the result is a real width × 5 ARGB image.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A file in the server's question folder; answers its path. */
	static String put(String name, byte[] bytes) throws Exception {
		// Placed under the server's question folder, with missing parent folders created.
		File f = new File(Harness.data, "question/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f.getPath();
	}

	private static Bitmap bitmap(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
	}
}
