/*
 * Opens ShowPictureActivity under Robolectric with a file flag and a path in its intent, first for
 * a local file and then for a server URL, and checks that both show an image 4 pixels wide.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pelratro.enity.QuanJu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** A local file (file=1) and a URL through ImageLoader (file=2). */
	@Test
	public void showsFileAndUrl() throws Exception {
		String file = QuestionRowTest.put("image/p.png", QuestionRowTest.png(4));
		assertEquals(4, width(show(1, file)));

		Activity a = show(2, QuanJu.server + "/gaoshudayi/CityServlet?flag=1&flag1=image&filename=p.png");
		// The URL case loads after setup returns, so the test waits until the view showpicturebar
		// is GONE before it reads the drawable.
		Harness.waitFor(() -> a.findViewById(R.id.showpicturebar).getVisibility() == View.GONE);
		assertEquals(4, width(a));
	}

	private static Activity show(int file, String path) {
		Intent i = new Intent().putExtra("file", file).putExtra("path", path);
		// setup() runs the activity through create, start and resume, so the intent has been read
		// and the local-file image is set before this returns.
		return Robolectric.buildActivity(ShowPictureActivity.class, i).setup().get();
	}

	private static int width(Activity a) {
		// Throws if the ImageView does not yet hold a BitmapDrawable, which is why the URL case
		// waits first.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.showimage)).getDrawable()).getBitmap().getWidth();
	}
}
