/*
 * Stand-in for the LAME wrapper that the recorders call: it hands the encoding on to jump3r, a
 * pure-Java LAME. The raw file is what the recorders write: 16-bit big-endian PCM, no header.
 */
package com.pocketdigi.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {
	private final int numChannels;
	private final int sampleRate;
	private final int bitRate;

	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/** Encodes the raw file at rawPath into an MP3 at mp3Path; true once written. */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, 16, numChannels, true, true), bitRate,
				numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int n;
			while ((n = in.readNBytes(pcm, 0, pcm.length)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			encoder.close();
		}
	}
}
