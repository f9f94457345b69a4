/*
 * Robolectric tests of answering a question with HuiDaActivity. The first test starts from a row
 * of the zuixinlist list and covers the signed-out redirect and the empty-answer error. It then
 * sends a camera photo, a recording and text, and checks the reply stored in replies.json and the
 * files under Harness.data. The second test runs the shared recording check with this screen's
 * folder name.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionTest {
	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** Signed out → 我的; signed in, empty → message; camera cancelled, then photo, recording and text reach the server; a gallery photo is sent and kept. */
	@Test
	public void answerWithPhotoRecordingAndText() throws Exception {
		Host.install();
		// The asker 小红 and the text given here appear again below as HuiDaActivity's title and
		// description.
		Harness.http("upload/jibenxinxiinsert.do", "[{\"openId\":\"o2\",\"username\":\"小红\",\"neirong\":\"求 x^2 的导数\"}]");
		MainActivity main = Harness.launch();
		Activity wenda = Harness.tab(main);
		ListView list = wenda.findViewById(R.id.zuixinlist);
		Harness.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The same row view is clicked both before and after sign-in.
		View jiejue = list.getAdapter().getView(1, null, list).findViewById(R.id.wentijiejue);
		// While signed out, the click switches the host to tab 2 and shows WoDeActivity.
		jiejue.performClick();
		Harness.waitFor(() -> main.getTabHost().getCurrentTab() == 2);
		assertEquals(WoDeActivity.class, Harness.tab(main).getClass());

		main.getTabHost().setCurrentTab(0);
		Harness.signIn("u2", "小刚");
		jiejue.performClick();
		// Robolectric only records the started intent, so the test builds HuiDaActivity from that
		// intent itself.
		IntentForResult started = shadowOf(wenda).getNextStartedActivityForResult();
		assertEquals(HuiDaActivity.class.getName(), started.intent.getComponent().getClassName());
		HuiDaActivity huida = Robolectric.buildActivity(HuiDaActivity.class, started.intent).setup().get();
		assertEquals("小红的提问", text(huida, R.id.toptext));
		assertEquals("求 x^2 的导数", text(huida, R.id.wentimiaoshu));
		EditText edit = huida.findViewById(R.id.tiweneirong);
		// An empty answer puts the error on the text field and writes nothing, so replies.json
		// does not exist yet.
		Host.send(huida);
		assertEquals("请拍张照或录个音或填写内容", edit.getError().toString());
		assertFalse(new File(Harness.data, "replies.json").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		huida.findViewById(R.id.tiwenzhaopian).performClick();
		AskQuestionTest.cancelCamera(huida);
		huida.findViewById(R.id.tiwenpaizhao).performClick();
		IntentForResult camera = shadowOf(huida).getNextStartedActivityForResult();
		// The camera's answer is a 64×48 bitmap in the "data" extra.
		shadowOf(huida).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		View preview = huida.findViewById(R.id.tiwenshoupicture);
		// Each 照片 click toggles the preview: visible, gone, visible, gone, and it is visible again
		// after the fourth click.
		for (int shown : new int[] {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE}) {
			assertEquals(shown, preview.getVisibility());
			huida.findViewById(R.id.tiwenzhaopian).performClick();
		}

		Host.record(huida, R.id.tiwenyuyin);
		assertEquals(1, Host.mp3s("huidaluyin").length);
		// Playing twice, each time to PLAYBACK_COMPLETED, shows that a finished recording can be
		// started again.
		for (int i = 0; i < 2; i++) {
			huida.findViewById(R.id.tiwenluyinbofang).performClick();
			assertEquals(State.STARTED, Host.player.getState());
			Harness.waitFor(() -> Host.player.getState() == State.PLAYBACK_COMPLETED);
		}
		// Re-recording ends with its dialog closed, and the recording's controls stay visible.
		Dialog again = Host.record(huida, R.id.tiwenluyinchonglu);
		assertFalse(again.isShowing());
		assertEquals(View.VISIBLE, huida.findViewById(R.id.tiwenluyinshow).getVisibility());

		edit.setText("2x");
		Host.send(huida);
		// The first reply in the stored array.
		JsonObject r = JsonParser.parseString(Files.readString(new File(Harness.data, "replies.json").toPath()))
				.getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(1, r.get("id").getAsInt());
		assertEquals("2x", r.get("huifuneirong").getAsString());
		assertEquals("u2", r.get("huifuzheopenid").getAsString());
		// The photo's name is the answerer's openId, "_IMG_", eight digits, "_", six digits and
		// ".jpg", and a file of that name holds the image.
		assertTrue(r.get("huifuimage").getAsString().matches("u2_IMG_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(new File(Harness.data, "answer/image/" + r.get("huifuimage").getAsString()).length() > 0);
		assertTrue(Host.isMp3(Files.readAllBytes(new File(Harness.data, "answer/luyin/" + r.get("huifuluyin").getAsString()).toPath())));
		// The answered question now reports one reply in the flag=1 list, and the flag=2 list is
		// empty.
		assertEquals(1, JsonParser.parseString(Harness.http("upload/jibenxinxi.do?flag=1", "")).getAsJsonArray()
				.get(0).getAsJsonObject().get("huifushu").getAsInt());
		assertEquals("[]", Harness.http("upload/jibenxinxi.do?flag=2", ""));

		// A gallery photo is stored under its own name, jixian.png, and the source picture is not
		// removed.
		File picture = AskQuestionTest.gallery();
		AskQuestionTest.pickFromGallery(huida);
		Host.send(huida);
		assertTrue(new File(Harness.data, "answer/image/jixian.png").isFile());
		assertTrue(picture.isFile());
	}

	/** Recording: a recording stopped during a read is whole in its MP3; paused twice while recording. */
	@Test
	public void recordThenPauseTwiceWhileRecording() throws Exception {
		// Built straight from an intent with text "x" and an empty image name.
		Host.recordWholeThenPauseTwice(Robolectric.buildActivity(HuiDaActivity.class,
				new Intent().putExtra("neirong", "x").putExtra("image", "")).setup(), "huidaluyin");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
