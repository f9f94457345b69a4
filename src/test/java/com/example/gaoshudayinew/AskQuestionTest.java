/*
 * Robolectric tests of asking a question with TiWenActivity, and helpers that AnswerQuestionTest
 * reuses: a gallery ContentProvider, a picture for it, a cancelled camera and a gallery pick. The
 * main test covers the signed-out redirect, the empty-question error and a photo-only question
 * with its default text. It then checks a gallery photo with a recording and text, that a second
 * send adds nothing, and that removing the photo or leaving the screen never deletes the gallery's
 * own file.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {
	/** The gallery: one row whose _data is the picked file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by gallery() before the provider is registered, and read by every query.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// uri, projection and selection are all ignored: every query gets one row whose _data
			// column holds path.
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports image/png.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The write methods do nothing; the tests only read from the gallery.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** Signed out → 我的; signed in, empty → message; camera cancelled, then a photo; gallery photo, recording and text, and nothing of it sent again; re-adding and 返回 keep a gallery photo. */
	@Test
	public void askWithPhotoRecordingAndText() throws Exception {
		Host.install();
		MainActivity main = Harness.launch();
		Activity wenda = Harness.tab(main);
		// While signed out, 提问 switches to tab 2 and starts no activity, which the null check
		// below confirms.
		wenda.findViewById(R.id.btntiwen).performClick();
		Harness.waitFor(() -> main.getTabHost().getCurrentTab() == 2);
		assertEquals(WoDeActivity.class, Harness.tab(main).getClass());
		assertNull(shadowOf(wenda).getNextStartedActivity());

		main.getTabHost().setCurrentTab(0);
		Harness.signIn("u1", "小明");
		TiWenActivity tiwen = open(wenda);
		EditText edit = tiwen.findViewById(R.id.tiweneirong);
		Host.send(tiwen);
		// The same message as on the answer screen.
		assertEquals("请拍张照或录个音或填写内容", edit.getError().toString());
		assertFalse(new File(Harness.data, "questions.json").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tiwen.findViewById(R.id.tiwenzhaopian).performClick();
		// 照片 opens the picker, tiwentupianxuanze, which holds 拍照 and 相册.
		assertEquals(View.VISIBLE, tiwen.findViewById(R.id.tiwentupianxuanze).getVisibility());
		cancelCamera(tiwen);
		tiwen.findViewById(R.id.tiwenpaizhao).performClick();
		IntentForResult camera = shadowOf(tiwen).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		shadowOf(tiwen).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		// The preview gains one child view for the photo.
		assertEquals(1, ((ViewGroup) tiwen.findViewById(R.id.tiwenshoupicture)).getChildCount());
		Host.send(tiwen);
		// A question with a photo and no text is stored with the default neirong checked below.
		JsonObject q = questions().get(0).getAsJsonObject();
		assertEquals("u1", q.get("openId").getAsString());
		assertEquals("请高数大神帮忙解决一道难题", q.get("neirong").getAsString());
		assertTrue(q.get("imageaddress").getAsString().matches("u1_IMG_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(new File(Harness.data, "question/image/" + q.get("imageaddress").getAsString()).length() > 0);
		// The local folder still exists, since list() returns an array, but no photo is left in it
		// after sending.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "gaoshuytu/tiwentupian").list().length);

		// Must run before the pick below, so that Gallery.path is set.
		File picture = gallery();
		tiwen = open(wenda);
		EditText text = tiwen.findViewById(R.id.tiweneirong);
		pickFromGallery(tiwen);
		assertEquals(1, ((ViewGroup) tiwen.findViewById(R.id.tiwenshoupicture)).getChildCount());

		// One MP3 is made, the dialog is closed afterwards and the playback controls appear.
		Dialog first = Host.record(tiwen, R.id.tiwenyuyin);
		assertFalse(first.isShowing());
		assertEquals(1, Host.mp3s("tiwenluyin").length);
		assertEquals(View.VISIBLE, tiwen.findViewById(R.id.tiwenluyinshow).getVisibility());
		tiwen.findViewById(R.id.tiwenluyinbofang).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, Host.player.getState());
		// Re-recording opens a new dialog and still leaves one MP3, so the old recording does not
		// stay beside the new one.
		Dialog again = Host.record(tiwen, R.id.tiwenluyinchonglu);
		assertNotEquals(first, again);
		assertFalse(again.isShowing());
		assertEquals(1, Host.mp3s("tiwenluyin").length);

		text.setText("求 lim sin x / x");
		Host.send(tiwen);
		q = questions().get(1).getAsJsonObject();
		assertEquals("求 lim sin x / x", q.get("neirong").getAsString());
		// The gallery picture keeps its name, and the stored copy has the same size as the source.
		assertEquals("jixian.png", q.get("imageaddress").getAsString());
		assertTrue(q.get("luyinaddress").getAsString().startsWith("u1_IMG_"));
		assertTrue(Host.isMp3(Files.readAllBytes(new File(Harness.data, "question/luyin/" + q.get("luyinaddress").getAsString()).toPath())));
		assertEquals(Files.size(picture.toPath()), new File(Harness.data, "question/image/jixian.png").length());
		// Sending clears the text field, and a second send stores nothing more, so the questions
		// list still has 2 entries.
		assertEquals("", text.getText().toString());
		Host.send(tiwen);
		assertEquals(2, questions().size());

		tiwen = open(wenda);
		pickFromGallery(tiwen);
		((ViewGroup) tiwen.findViewById(R.id.tiwenshoupicture)).getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(picture.isFile());
		pickFromGallery(tiwen);
		// 返回 finishes the screen with a picked photo shown, and the gallery's file is kept.
		tiwen.findViewById(R.id.tiwenfanhui).performClick();
		assertTrue(tiwen.isFinishing());
		assertTrue(picture.isFile());
	}

	/** Recording: a recording stopped during a read is whole in its MP3; paused twice while recording. */
	@Test
	public void recordThenPauseTwiceWhileRecording() throws Exception {
		Host.recordWholeThenPauseTwice(Robolectric.buildActivity(TiWenActivity.class).setup(), "tiwenluyin");
	}

	/** Rule: the recording timer shows seconds as HH:MM:SS. */
	@Test
	public void jiShiFormatsSecondsMinutesAndHours() {
		// Worked values: 3725 = 3600 + 2×60 + 5, which gives "01:02:05"; 45296 = 12×3600 + 34×60 +
		// 56, which gives "12:34:56".
		TiWenActivity a = Robolectric.buildActivity(TiWenActivity.class).setup().get();
		assertEquals("00:00:05", a.setJiShi(5));
		assertEquals("00:00:42", a.setJiShi(42));
		assertEquals("00:01:15", a.setJiShi(75));
		assertEquals("00:12:00", a.setJiShi(720));
		assertEquals("01:02:05", a.setJiShi(3725));
		assertEquals("10:00:00", a.setJiShi(36000));
		assertEquals("12:34:56", a.setJiShi(45296));
	}

	/** A picture in the gallery, which answers every query with it. */
	static File gallery() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/jixian.png");
		picture.getParentFile().mkdirs();
		// Files.copy does not replace an existing file, so a second call in the same test would
		// throw.
		Files.copy(new File(System.getProperty("basedir"), "stubs/server-data/question/image/wenti-2.png").toPath(), picture.toPath());
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		return picture;
	}

	/** 拍照 cancelled in the camera; the picker then still closes and opens on 照片. */
	static void cancelCamera(Activity a) {
		a.findViewById(R.id.tiwenpaizhao).performClick();
		// A cancelled camera answers with no data.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The first click closes the picker and the second opens it again, as the assertion
		// checks.
		a.findViewById(R.id.tiwenzhaopian).performClick();
		a.findViewById(R.id.tiwenzhaopian).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tiwentupianxuanze).getVisibility());
	}

	/** 照片 → 相册, and the gallery answers with its one picture. */
	static void pickFromGallery(Activity tiwen) {
		tiwen.findViewById(R.id.tiwenzhaopian).performClick();
		tiwen.findViewById(R.id.tiwenxiangce).performClick();
		IntentForResult pick = shadowOf(tiwen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The id 7 has no meaning of its own, since Gallery answers every uri with the same row.
		shadowOf(tiwen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Clicks 提问 and starts the screen it asks for. */
	private static TiWenActivity open(Activity wenda) {
		wenda.findViewById(R.id.btntiwen).performClick();
		// 提问 uses a plain startActivity, so the intent is read with getNextStartedActivity, not
		// the ForResult variant.
		Intent started = shadowOf(wenda).getNextStartedActivity();
		assertEquals(TiWenActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(TiWenActivity.class, started).setup().get();
	}


	private static JsonArray questions() throws Exception {
		// Parses questions.json as an array; the file must already exist.
		return JsonParser.parseString(Files.readString(new File(Harness.data, "questions.json").toPath())).getAsJsonArray();
	}
}
