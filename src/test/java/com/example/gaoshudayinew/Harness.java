/*
 * Holds the setup that all the screen tests share. serve starts GaoShuServer on a loopback port
 * over a temporary copy of a folder and publishes its URL in the gaoshudayi.server property. reset
 * calls serve and then sets QuanJu's statics back, so it must run before any activity starts. http
 * posts as a second client, and waitFor runs the main looper while the app's own threads finish,
 * so each test waits on a visible result and not on a fixed delay.
 */
package com.example.gaoshudayinew;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.pelratro.enity.QuanJu;
import com.sun.net.httpserver.HttpServer;

import gaoshudayi.server.GaoShuServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The server stand-in on a loopback port, and waiting for the app's background work. */
final class Harness {
	/**
	 * The server currently running; serve always stops it before starting the next one.
	 */
	static HttpServer server;
	/**
	 * The temporary folder the current server serves; tests add files under it after serve and
	 * before the app asks for them.
	 */
	static File data;

	/**
	 * (Re)starts the server stand-in on a fresh copy of the folder from (null: empty), keeping the
	 * port it had, and points gaoshudayi.server at it before QuanJu reads it.
	 */
	static void serve(File from, int port) throws IOException {
		if (server != null) {
			// On the first call the OS picks a free port, say 40123. Every later serve(…, 0) binds
			// 40123 again, so URLs the app built from QuanJu.server still reach the new server.
			port = server.getAddress().getPort();
			server.stop(0);
		}
		// A new folder on each call, so files a test wrote for the previous server are no longer
		// served.
		data = Files.createTempDirectory("gaoshudayi").toFile();
		if (from != null) {
			try (Stream<Path> files = Files.walk(from.toPath())) {
				for (Path p : (Iterable<Path>) files::iterator) {
					// Maps each walked path to the same relative place under data. Files.walk
					// yields a directory before its contents, so createDirectories always runs
					// before the copies into it.
					Path to = data.toPath().resolve(from.toPath().relativize(p).toString());
					if (Files.isDirectory(p)) Files.createDirectories(to);
					else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		server = GaoShuServer.start(port, data);
		// Set after start, so the URL carries the port that was actually bound.
		System.setProperty("gaoshudayi.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * A fresh, empty server and the app's shared state as at a first start; the avatar folder
	 * under the test's own temporary folder.
	 */
	static void reset() throws IOException {
		serve(null, 0);
		QuanJu.userflag = 0;
		QuanJu.jiazai = 0;
		QuanJu.panduan = 0;
		QuanJu.memoryCache.clear();
		// Each reset gets an avatar cache folder inside the new, empty data folder, so no cached
		// avatar carries over.
		QuanJu.qqwenjian = new File(data, "qqfile").getPath();
	}

	/** Launches the app as its launcher does. */
	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The activity that the current tab shows. */
	static Activity tab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** What WoDeActivity stores once a QQ sign-in completed. */
	static void signIn(String openId, String name) {
		// Writes the same preference keys the sign-in stores. The avatar URL points at openId +
		// ".png" on the current server, so a test must put that file under data/question/image.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("userflag", 1).putString("openId", openId).putString("username", name)
				.putString("userbitmapstring", QuanJu.server + "/gaoshudayi/CityServlet?flag=1&flag1=image&filename=" + openId + ".png")
				.commit();
		QuanJu.userflag = 1;
	}

	/** Another client's request to the server (path under /gaoshudayi/), answering the body. */
	static String http(String path, String body) throws IOException {
		// Built from QuanJu.server, so it reaches whichever server serve started last.
		HttpURLConnection c = (HttpURLConnection) new URL(QuanJu.server + "/gaoshudayi/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// getInputStream sends the request and waits for the answer; on an HTTP error status it
		// throws an IOException that the test gets.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until condition holds, while the app's threads and tasks work. */
	static void waitFor(BooleanSupplier condition) {
		// A 15-second deadline; a condition that never holds fails the test with "timed out" and
		// does not hang.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Each pass runs the main-looper work due within 20 ms and then sleeps 20 ms, so
			// background threads can post their results.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs whatever the last step posted, so follow-up UI updates are done before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}
}
