/*
 * Checks QQ sign-in on the 我的 tab, with the login answer taken from the qq.* system properties.
 * With none set, the login is cancelled and the tab stays signed out. With them set, it shows the
 * name and avatar and caches the avatar. A fresh launch restores the user from storage, and
 * logging out stays in effect across launches. A handler on the running server counts avatar
 * downloads.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratro.enity.QuanJu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QqSignInTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
		File dir = new File(Harness.data, "question/image");
		dir.mkdirs();
		// Served under question/image, and its bytes are what the /qq.png handler answers.
		Files.copy(new File(System.getProperty("basedir"), "stubs/server-data/question/image/touxiang.png").toPath(),
				new File(dir, "qq.png").toPath());
	}

	@After
	public void tearDown() {
		// Cleared after every test, so a later login does not pick up this test's user.
		System.clearProperty("qq.openid");
		System.clearProperty("qq.nickname");
		System.clearProperty("qq.figureurl");
	}

	/** A cancelled login stays signed out with no dialog up; QQ登录 shows and caches the user; a restart remembers; 注销. */
	@Test
	public void signInRememberAndLogout() throws Exception {
		Activity wode = wode();
		wode.findViewById(R.id.wodeqqdenglu).performClick();
		// No qq.* property is set yet, so this login ends cancelled.
		assertSignedOut(wode);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		System.setProperty("qq.openid", "qq-7");
		System.setProperty("qq.nickname", "小红");
		int[] hits = {0}; // one login fetches the avatar twice: to show it and to cache it
		byte[] png = Files.readAllBytes(new File(Harness.data, "question/image/qq.png").toPath());
		// A handler added to the running server that answers the PNG and counts each request.
		Harness.server.createContext("/qq.png", ex -> {
			hits[0]++;
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		// The login's avatar URL points at that handler on the current port.
		System.setProperty("qq.figureurl", QuanJu.server + "/qq.png");
		wode.findViewById(R.id.wodeqqdenglu).performClick();
		TextView name = wode.findViewById(R.id.yonghuname);
		Harness.waitFor(() -> "小红".equals(name.getText().toString()));
		assertNotNull(((BitmapDrawable) ((ImageView) wode.findViewById(R.id.yonghutouxiang)).getDrawable()).getBitmap());
		// The avatar is cached as openId + ".jpg" under QuanJu.qqwenjian.
		assertTrue(new File(QuanJu.qqwenjian, "qq-7.jpg").isFile());

		// A new MainActivity shows the user only from what the login stored.
		Activity again = wode();
		assertEquals("小红", ((TextView) again.findViewById(R.id.yonghuname)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.yonghuxinxi).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.wodeqqdenglu).getVisibility());

		again.findViewById(R.id.zhuxiao).performClick();
		assertSignedOut(again);
		// A further launch after logging out still starts signed out.
		assertSignedOut(wode());
		// Two requests in total: the relaunches showed the user without downloading again.
		assertEquals(2, hits[0]);
	}

	private static Activity wode() {
		MainActivity main = Harness.launch();
		main.getTabHost().setCurrentTab(2);
		return Harness.tab(main);
	}

	/**
	 * Signed out means the login control shows and the user info and logout control are hidden.
	 */
	private static void assertSignedOut(Activity wode) {
		assertEquals(View.VISIBLE, wode.findViewById(R.id.wodeqqdenglu).getVisibility());
		assertEquals(View.GONE, wode.findViewById(R.id.yonghuxinxi).getVisibility());
		assertEquals(View.GONE, wode.findViewById(R.id.zhuxiao).getVisibility());
	}
}
