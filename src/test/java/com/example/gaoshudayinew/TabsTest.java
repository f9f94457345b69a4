/*
 * Checks MainActivity's bottom tabs. There are three labels in order, and the selected label is
 * green, rgb(55, 176, 89), while the others are grey. Sending QuanJu.Broadcoast moves the host to
 * the third tab, whose child activity is WoDeActivity, and the colours follow the new selection.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelratro.enity.QuanJu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** Three tabs, the chosen one recoloured; the broadcast switches to 我的. */
	@Test
	public void tabsAndBroadcastSwitchToWoDe() {
		MainActivity main = Harness.launch();
		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(3, tabs.getChildCount());
		assertEquals("问答", label(tabs, 0).getText().toString());
		assertEquals("微课", label(tabs, 1).getText().toString());
		assertEquals("我的", label(tabs, 2).getText().toString());
		assertEquals(Color.rgb(55, 176, 89), label(tabs, 0).getCurrentTextColor());
		assertEquals(Color.GRAY, label(tabs, 2).getCurrentTextColor());

		main.sendBroadcast(new Intent(QuanJu.Broadcoast));
		// The receiver may run after sendBroadcast returns, so the test waits for the current tab
		// to reach index 2 before it checks anything.
		Harness.waitFor(() -> main.getTabHost().getCurrentTab() == 2);
		assertEquals(WoDeActivity.class, Harness.tab(main).getClass());
		assertEquals(Color.rgb(55, 176, 89), label(tabs, 2).getCurrentTextColor());
		assertEquals(Color.GRAY, label(tabs, 0).getCurrentTextColor());
	}

	private static TextView label(TabWidget tabs, int i) {
		// Each tab indicator holds a tab_bottom_text label, and both the text and the colour
		// checks read that view.
		return (TextView) tabs.getChildAt(i).findViewById(R.id.tab_bottom_text);
	}
}
