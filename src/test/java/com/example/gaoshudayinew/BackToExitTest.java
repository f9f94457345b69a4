/*
 * Tests back-to-exit on the first tab after loading. The first back shows a toast. A back after
 * more than 2 s shows the toast again. A back within 2 s finishes the activity and leaves
 * QuanJu.jiazai at 0.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.pelratro.enity.QuanJu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackToExitTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** Once loaded, back warns; a back more than 2 s later warns again, one within 2 s finishes. */
	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = Harness.launch();
		// Back is tested only after jiazai reaches 1.
		Harness.waitFor(() -> QuanJu.jiazai == 1);
		Activity wenda = Harness.tab(main);
		back(wenda);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(wenda.isFinishing());
		// Moves both the main looper's clock and real time 2.1 s forward, just past the 2 s
		// window, so the next back counts as a first press on either clock.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		Thread.sleep(2100);
		back(wenda);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(wenda.isFinishing());
		back(wenda);
		assertTrue(wenda.isFinishing());
		assertEquals(0, QuanJu.jiazai);
	}

	private static void back(Activity a) {
		// Only the key-down event is dispatched, which is enough to trigger the check.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
