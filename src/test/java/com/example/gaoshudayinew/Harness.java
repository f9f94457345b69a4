package com.example.gaoshudayinew;

import com.sun.net.httpserver.HttpServer;

import gaoshudayi.server.GaoShuServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The server stand-in on a loopback port, and waiting for the app's background work. */
final class Harness {
	static HttpServer server;
	static File data;

	/**
	 * (Re)starts the server stand-in on a fresh copy of the folder from (null: empty), keeping the
	 * port it had, and points gaoshudayi.server at it before QuanJu reads it.
	 */
	static void serve(File from, int port) throws IOException {
		if (server != null) {
			port = server.getAddress().getPort();
			server.stop(0);
		}
		data = Files.createTempDirectory("gaoshudayi").toFile();
		if (from != null) {
			try (Stream<Path> files = Files.walk(from.toPath())) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Path to = data.toPath().resolve(from.toPath().relativize(p).toString());
					if (Files.isDirectory(p)) Files.createDirectories(to);
					else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		server = GaoShuServer.start(port, data);
		System.setProperty("gaoshudayi.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Runs the main looper until condition holds, while the app's threads and tasks work. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
