/*
 * Drives a real connection from the app to the player process. Each test starts the player before
 * it runs and stops it afterwards, launches the app through Lan, and checks what the screen shows
 * and what the player prints. Robolectric runs queued main-thread work only when told, so each
 * test moves the main looper itself, through idleFor or Lan's waits.
 */
package com.elverio.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	@Before
	public void startPlayer() throws Exception {
		Lan.startPlayer();
	}

	@After
	public void stopPlayer() throws Exception {
		Lan.stopPlayer();
	}

	@Test
	public void discoveryConnectsAndShowsCounts() throws Exception {
		ActivityController<BaseActivity> first = Lan.connect();
		BaseActivity activity = first.get();
		assertEquals("book sent 12", Lan.book);
		assertEquals("12 bài hát", activity.songTab.getText().toString());
		assertEquals("Đã chọn (0)", activity.queueTab.getText().toString());
		assertEquals("Yêu thích (0)", activity.favoriteTab.getText().toString());
		assertEquals(1, RemoteUtils.getIntPref(activity, "key_last_connected_id"));
		// The player must print a keep-alive after 3 s of looper time and another after 60 s more;
		// destroying the screen then closes the socket.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Lan.awaitPlayer("keep-alive");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Lan.awaitPlayer("keep-alive");
		first.destroy();
		Lan.awaitPlayer("close");

		// started again, the unchanged book is not downloaded again
		BaseActivity again = Lan.connect().get();
		assertEquals("book unchanged", Lan.book);
		assertEquals("12 bài hát", again.songTab.getText().toString());
	}

	@Test
	public void changedBookOrOldProtocolDownloadsWhole() throws Exception {
		// A one-line book file already on storage differs from the player's book, so connecting
		// must replace it with all 12 lines.
		File data = new File(Environment.getExternalStorageDirectory(), "com.elverio/data.idx");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), "1\tCũ\tCũ\tA\tcu\n".getBytes(StandardCharsets.UTF_8));
		Lan.connect().destroy();
		assertEquals("book sent 12", Lan.book);
		assertEquals(12, Files.readAllLines(data.toPath()).size());

		// protocol 221 knows no command 40: the whole book again
		Lan.stopPlayer();
		Lan.startPlayer("221");
		BaseActivity activity = Lan.connect().get();
		assertEquals("book sent 12", Lan.book);
		assertEquals("12 bài hát", activity.songTab.getText().toString());
	}

	@Test
	public void scanFindsThePlayerWhenNoneAnswersTheHello() throws Exception {
		RemoteUtils.setIntPref(RuntimeEnvironment.getApplication(), "key_last_connected_id", 1);
		BaseActivity activity = Lan.launch("10.77.0.3").get();
		// The real sleep lets the app's own threads run before the looper is moved on and
		// searching is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.searching);
		Lan.awaitPlayer("probe");
		Lan.until(() -> !activity.connectDialog.isShowing());
		assertEquals("12 bài hát", activity.songTab.getText().toString());
	}

	@Test
	public void lostConnectionClearsListsAndRetryReconnects() throws Exception {
		BaseActivity activity = Lan.connect().get();
		// Stopping the player drops the socket; the test waits for a plain alert, not the progress
		// dialog, and the lists must already be empty.
		Lan.stopPlayer();
		Lan.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(lost).getMessage().toString().startsWith("Mất kết nối"));
		assertEquals("0 bài hát", activity.songTab.getText().toString());
		assertEquals(0, activity.songAdapter.getCount());

		// The player is back before the positive button is pressed, so the retry finds it and
		// reloads 12 songs.
		Lan.startPlayer();
		lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Lan.until(() -> activity.songTab.getText().toString().equals("12 bài hát"));
		assertTrue(!activity.connectDialog.isShowing());
	}

	@Test
	public void exitButtonOfConnectDialogCloses() throws Exception {
		// The address never answers, so the connect dialog stays up, and its neutral button must
		// finish the screen.
		ActivityController<BaseActivity> controller = Lan.launch("10.77.0.3");
		controller.get().connectDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).performClick();
		Lan.until(() -> controller.get().isFinishing());
	}
}
