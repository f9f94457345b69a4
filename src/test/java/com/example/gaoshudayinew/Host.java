/*
 * Sets up the host's audio for the screens that record and play questions. install swaps the
 * microphone for a tone source and makes every new media player report errors for calls made in
 * the wrong state. The last player is kept in player. record and send click through the record and
 * progress dialogs; they wait on the reads counter or on the dialog, so the recording thread has
 * really produced samples first. recordWholeThenPauseTwice swaps in a slower source and checks the
 * MP3 against an encoding of the raw file.
 */
package com.example.gaoshudayinew;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.pocketdigi.utils.FLameUtils;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/** The host's microphone and media player for the question and answer screens. */
final class Host {
	/**
	 * Counts buffers handed out by either source; callers take a snapshot and wait for it to grow.
	 */
	static final AtomicInteger reads = new AtomicInteger();
	/**
	 * The shadow of the most recently created MediaPlayer, set by the create listener in install.
	 */
	static ShadowMediaPlayer player;

	/** A microphone feeding a tone, a buffer every 2 ms; media players that check states as a device does. */
	static void install() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				// A 2 ms pause per buffer keeps the recording thread from looping without rest.
				LockSupport.parkNanos(2_000_000);
				// A sine of amplitude 8000 that repeats every 2π·3 ≈ 18.8 samples. It is indexed
				// by i and not by off + i, so every buffer starts again at phase 0.
				for (int i = 0; i < n; i++) b[off + i] = (short) (8000 * Math.sin(i / 3.0));
				reads.incrementAndGet();
				return n;
			}
		});
		// Every source reports a 200 ms duration and no preparation delay, so prepare completes at
		// once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> {
			// With EMULATE, a call in the wrong state behaves as on a device and goes to the error
			// path. It is not silently accepted.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			player = shadow;
		});
	}

	/** Clicks button, then start in the record dialog it opens, and stop once samples were read. */
	static Dialog record(Activity a, int button) {
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.luyinstart).performClick();
		// The snapshot is taken after start, so the wait needs more than five new buffers before
		// stop is clicked.
		int from = reads.get();
		Harness.waitFor(() -> reads.get() > from + 5);
		d.findViewById(R.id.luyinclose).performClick();
		return d;
	}

	/** Clicks send and waits until the progress dialog is gone. */
	static void send(Activity a) {
		a.findViewById(R.id.tiwenfasong).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		Harness.waitFor(() -> !sending.isShowing());
	}

	/** The MP3s that a recorder left in its folder. */
	static File[] mp3s(String folder) {
		// listFiles answers null when the folder does not exist, and the order of its entries is
		// not defined.
		return new File(Environment.getExternalStorageDirectory(), "gaoshuytu/" + folder).listFiles((d, n) -> n.endsWith(".mp3"));
	}

	/** Whether b starts with an ID3 tag or an MPEG frame sync. */
	static boolean isMp3(byte[] b) {
		// Needs more than 100 bytes, then either "ID3" or 0xFF followed by a byte with its top
		// three bits set. For example, 0xFF 0xFB passes.
		return b.length > 100 && (b[0] == 'I' && b[1] == 'D' && b[2] == '3' || b[0] == (byte) 0xFF && (b[1] & 0xE0) == 0xE0);
	}

	/**
	 * With a microphone as slow as real time: a recording stopped during a read is whole in its
	 * MP3 (folder); then the screen is paused twice while recording again.
	 */
	static void recordWholeThenPauseTwice(ActivityController<? extends Activity> c, String folder) throws IOException {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				// Counted before the park, so the wait below ends while a read is still in
				// progress and close lands in the middle of it.
				reads.incrementAndGet();
				LockSupport.parkNanos(n * 125_000L); // as long as n samples last at 8 kHz
				return n;
			}
		});
		c.get().findViewById(R.id.tiwenyuyin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// This snapshot comes before start, unlike in record, so the first buffer read is enough.
		int from = reads.get();
		d.findViewById(R.id.luyinstart).performClick();
		Harness.waitFor(() -> reads.get() > from);
		d.findViewById(R.id.luyinclose).performClick();
		// The raw file sits next to the MP3 with the same base name; [0] expects this folder to
		// hold exactly one MP3.
		File mp3 = mp3s(folder)[0], raw = new File(mp3.getPath().replace(".mp3", ".raw")), whole = File.createTempFile("whole", ".mp3");
		Harness.waitFor(() -> raw.length() > 0);
		// Encodes the raw samples with the same parameters (1, 8000, 96). An equal length shows
		// the recorder's MP3 holds every sample read, including the one interrupted by close.
		new FLameUtils(1, 8000, 96).raw2mp3(raw.getPath(), whole.getPath());
		assertEquals(whole.length(), mp3.length());

		c.get().findViewById(R.id.tiwenluyinchonglu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.luyinstart).performClick();
		// Pauses, resumes and pauses again while the new recording runs; the caller checks what
		// the screen did.
		c.pause().resume().pause();
	}
}
