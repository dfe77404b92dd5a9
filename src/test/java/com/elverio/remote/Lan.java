/*
 * Keeps one player process at a time; a daemon thread copies its merged output into a queue line
 * by line. awaitPlayer takes lines from that queue in order, so each wait begins after the line
 * the last one matched. Tests call startPlayer before launch or connect and stopPlayer afterwards.
 */
package com.elverio.remote;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The test LAN: the stand-in player in its namespace (stubs/netns.sh) and the app started as the
 * launcher starts it, with the main looper run while the app's threads work.
 */
class Lan {
	static final String PLAYER = "10.77.0.1";
	static final File PICTURE = new File("target/player-picture.jpg");

	/** What the player said of the book on the last connect. */
	static String book;

	private static Process player;
	private static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	/** The lines awaitPlayer passed over. */
	static final List<String> skipped = new ArrayList<>();

	static void startPlayer() throws Exception {
		// Protocol 222 unless told otherwise; ConnectTest passes 221 for a player without command
		// 40.
		startPlayer("222");
	}

	static void startPlayer(String protocol) throws Exception {
		// Drops an earlier player's leftover lines, so waits see only this process's output.
		lines.clear();
		skipped.clear();
		player = new ProcessBuilder("ip", "netns", "exec", "kr-player", "java",
				"stubs/player/KaraokePlayer.java", "stubs/player/songs.txt", PICTURE.getPath(), protocol)
				.redirectErrorStream(true).start();
		// The reader keeps its own process in a local variable, so starting a new player cannot
		// switch the stream it reads.
		Process mine = player;
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(mine.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Returns only once the player prints ready, or fails the test after 20 s.
		awaitPlayer("ready");
	}

	static void stopPlayer() throws Exception {
		if (player != null) {
			player.destroy();
			player.waitFor();
			player = null;
		}
	}

	/** The player's next output line that starts with prefix, skipping the others. */
	static String awaitPlayer(String prefix) throws InterruptedException {
		// Each poll waits at most 100 ms and then idles the main looper, so the player's lines and
		// the app's main-thread reactions take turns until the deadline.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			if (line != null && line.startsWith(prefix)) {
				return line;
			}
			if (line != null) {
				skipped.add(line);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("the player did not print " + prefix);
		return null;
	}

	/** Runs the main looper until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// 30 s limit; the condition is checked after every idle, with 50 ms sleeps so background
		// threads can progress.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** SplashActivity with both permissions granted, then the screen it opens. */
	@SuppressWarnings("unchecked")
	static <T extends BaseActivity> ActivityController<T> launch(String helloAddress) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		RemoteUtils.setStringPref(RuntimeEnvironment.getApplication(), "key_broadcast_address", helloAddress);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With both permissions granted, the splash must finish at once. The next screen's class
		// comes from the intent it started, for example MainLandscapeActivity under sw600dp.
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	/** The screen connected to the player by discovery. */
	static <T extends BaseActivity> ActivityController<T> connect() throws Exception {
		// Waits in output order: the book report first, then the connect dialog closing, then the
		// player's mute line.
		ActivityController<T> controller = launch(PLAYER);
		book = awaitPlayer("book");
		until(() -> !controller.get().connectDialog.isShowing());
		awaitPlayer("mute");
		return controller;
	}
}
