/*
 * Robolectric tests of start-up: two take the activity from Lan.launch(Lan.PLAYER) and check which
 * main screen class comes up on a phone and on an sw600dp screen, each with the connect dialog
 * showing, and one feeds SplashActivity a permission result with one denial and expects it to
 * finish.
 */
package com.elverio.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void grantedOpensPhoneScreenWithConnectDialogAndLabelledTabs() throws Exception {
		BaseActivity main = Lan.launch(Lan.PLAYER).get();
		assertEquals(MainActivity.class, main.getClass());
		// Launch must leave com.elverio/lyrics.txt under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.elverio/lyrics.txt").exists());
		assertTrue(main.connectDialog.isShowing());
		// A fresh start shows zero in all three tab labels: songs, selected and favourites.
		assertEquals("0 bài hát", main.songTab.getText().toString());
		assertEquals("Đã chọn (0)", main.queueTab.getText().toString());
		assertEquals("Yêu thích (0)", main.favoriteTab.getText().toString());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletOpensLandscapeScreenWithKeyboard() throws Exception {
		BaseActivity main = Lan.launch(Lan.PLAYER).get();
		assertEquals(MainLandscapeActivity.class, main.getClass());
		assertTrue(main.connectDialog.isShowing());
		assertNotNull(main.findViewById(R.id.keyLine6));
	}

	@Test
	public void deniedPermissionCloses() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		assertNotNull(shadowOf(splash).getLastRequestedPermission());
		// Permission names stay null; one denied result out of two must be enough to finish the
		// splash.
		splash.onRequestPermissionsResult(200, new String[2],
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertTrue(splash.isFinishing());
	}
}
