/*
 * Each test connects a fresh screen to a newly started player, works one control and checks the
 * line the player prints, which names the command and, for queue edits, the queue that results.
 * Menu choices are clicks on rows of the latest dialog, so each row click must follow the list
 * click that opened that menu. While no search filters the list, position p holds song 50101 + p,
 * so position 2 is 50103 and position 5 is 50106.
 */
package com.elverio.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Each job done on the screen, connected to the stand-in player. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
	private ActivityController<BaseActivity> controller;
	private BaseActivity activity;

	@Before
	public void connect() throws Exception {
		Lan.startPlayer();
		controller = Lan.connect();
		activity = controller.get();
	}

	@After
	public void stopPlayer() throws Exception {
		Lan.stopPlayer();
	}

	/**
	 * Clicks a view in the most recently shown dialog, which is the menu opened by the item click
	 * just before.
	 */
	private static void clickRow(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reserves the song at a position through its menu and waits for the player's reply, so the
	 * queue keeps the order of the calls.
	 */
	private void reserve(int position) throws Exception {
		activity.listView.performItemClick(null, position, 0);
		clickRow(R.id.menuRes);
		Lan.awaitPlayer("reserve");
	}

	@Test
	public void songListShowsEachSong() {
		// Row 1 is an audio song and not a favourite; row 0 is a video. The type icons must be the
		// application's shared bitmaps, compared by identity.
		View row = activity.songAdapter.getView(1, null, activity.listView);
		assertEquals("Chiếc Lá Mùa Thu", text(row, R.id.lblName));
		assertEquals("Thu Hà", text(row, R.id.lblSinger));
		assertEquals("Lá vàng rơi nhẹ bên thềm", text(row, R.id.lblShortLyric));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.imgStar).getVisibility());
		assertSame(ThisApplication.getAudioIcon(), bitmap(row));
		row = activity.songAdapter.getView(0, null, activity.listView);
		assertSame(ThisApplication.getVideoIcon(), bitmap(row));
	}

	private static Bitmap bitmap(View row) {
		return ((android.graphics.drawable.BitmapDrawable) ((ImageView) row.findViewById(R.id.imgType)).getDrawable()).getBitmap();
	}

	@Test
	public void searchIgnoresAccentsAndSpacesAndClears() {
		// Case, accents and a doubled space all make no difference to the match: one title is
		// found, and the clear button brings back all 12.
		activity.searchText.setText("chiếc LÁ  mùa");
		assertEquals(1, activity.listView.getCount());
		assertEquals("Chiếc Lá Mùa Thu", JNI.getInstance().getTitleByPosition(0));
		activity.findViewById(R.id.btnClearText).performClick();
		assertEquals(12, activity.listView.getCount());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletLetterKeysAndBackspaceSearch() throws Exception {
		// Under sw600dp the screen is MainLandscapeActivity, whose letter keys build searchKeyword
		// in lower case: H and A leave one match, and backspace back to h widens it to six.
		MainLandscapeActivity tablet = (MainLandscapeActivity) activity;
		pressKey(tablet, "H");
		pressKey(tablet, "A");
		assertEquals("ha", tablet.searchKeyword);
		assertEquals(1, tablet.listView.getCount());
		assertEquals("Hạ Nhớ", JNI.getInstance().getTitleByPosition(0));
		tablet.findViewById(R.id.btnBackspace).performClick();
		assertEquals("h", tablet.searchText.getText().toString());
		assertEquals(6, tablet.listView.getCount());
	}

	/**
	 * Clicks every touchable key labelled with the letter, across all six key rows.
	 */
	private static void pressKey(Activity tablet, String letter) {
		for (int row : new int[] { R.id.keyLine1, R.id.keyLine2, R.id.keyLine3, R.id.keyLine4, R.id.keyLine5, R.id.keyLine6 }) {
			for (View key : tablet.findViewById(row).getTouchables()) {
				if (((TextView) key).getText().toString().equals(letter)) {
					key.performClick();
				}
			}
		}
	}

	@Test
	public void songMenuReservesAndFavourites() throws Exception {
		// 50103 is reserved first, then 50101 with first-reserve, which puts it ahead. The queue
		// tab changes only when the player's new queue arrives, hence the until.
		activity.listView.performItemClick(null, 2, 0);
		clickRow(R.id.menuRes);
		assertEquals("reserve 50103 queue [50103]", Lan.awaitPlayer("reserve"));
		activity.listView.performItemClick(null, 0, 0);
		clickRow(R.id.menu1stRes);
		assertEquals("reserve first 50101 queue [50101 50103]", Lan.awaitPlayer("reserve"));
		Lan.until(() -> activity.queueTab.getText().toString().equals("Đã chọn (2)"));
		assertEquals(50101, activity.queueAdapter.getItem(0));

		// Favouriting row 0 raises the count and shows its star; its menu then hides the favourite
		// row, leaving unfavourite to undo it.
		activity.listView.performItemClick(null, 0, 0);
		clickRow(R.id.menuFavorite);
		assertEquals("Yêu thích (1)", activity.favoriteTab.getText().toString());
		View row = activity.songAdapter.getView(0, null, activity.listView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgStar).getVisibility());
		activity.listView.performItemClick(null, 0, 0);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.menuFavorite).getVisibility());
		clickRow(R.id.menuUnfavorite);
		assertEquals("Yêu thích (0)", activity.favoriteTab.getText().toString());
	}

	@Test
	public void favouritesTabListsFavouritesWithItsMenuAndKeepsThem() throws Exception {
		// Positions 3 and 5 become favourites 50104 and 50106, and the favourites list keeps book
		// order, so its row 1 is 50106.
		for (int position : new int[] { 3, 5 }) {
			activity.listView.performItemClick(null, position, 0);
			clickRow(R.id.menuFavorite);
		}
		activity.findViewById(R.id.btnTab3).performClick();
		ListView favorites = activity.findViewById(R.id.favoriteList);
		assertEquals(View.VISIBLE, favorites.getVisibility());
		assertEquals(2, favorites.getCount());
		favorites.performItemClick(null, 1, 0);
		clickRow(R.id.menuFavoriteRes);
		assertEquals("reserve 50106 queue [50106]", Lan.awaitPlayer("reserve"));
		favorites.performItemClick(null, 0, 0);
		clickRow(R.id.menuFavorite1stRes);
		assertEquals("reserve first 50104 queue [50104 50106]", Lan.awaitPlayer("reserve"));
		favorites.performItemClick(null, 0, 0);
		clickRow(R.id.menuFavoriteUnfavorite);
		assertEquals(1, favorites.getCount());
		assertEquals("Yêu thích (1)", activity.favoriteTab.getText().toString());

		// After destroy and a new connect, the one favourite left is still counted, so favourites
		// last from one session to the next.
		controller.destroy();
		Lan.awaitPlayer("close");
		BaseActivity again = Lan.connect().get();
		assertEquals("Yêu thích (1)", again.favoriteTab.getText().toString());
	}

	@Test
	public void queueMenuMovesAndRemoves() throws Exception {
		// The queue starts as 50101 50102 50103; the edits below address rows by index, and the
		// player echoes each index with its queue.
		reserve(0);
		reserve(1);
		reserve(2);
		activity.findViewById(R.id.btnTab2).performClick();
		ListView queue = activity.findViewById(R.id.queueList);
		Lan.until(() -> queue.getCount() == 3);
		queue.performItemClick(null, 2, 0);
		clickRow(R.id.menuMoveUp);
		assertEquals("move up 2 queue [50101 50103 50102]", Lan.awaitPlayer("move up"));
		queue.performItemClick(null, 1, 0);
		clickRow(R.id.menuMoveFirst);
		assertEquals("move first 1 queue [50103 50101 50102]", Lan.awaitPlayer("move first"));
		queue.performItemClick(null, 2, 0);
		clickRow(R.id.menuRemove);
		assertEquals("remove 2 queue [50103 50101]", Lan.awaitPlayer("remove"));
		// The list follows the player's queue only once its update reaches the screen, so the
		// final order is polled for.
		Lan.until(() -> queue.getCount() == 2 && (Integer) queue.getItemAtPosition(1) == 50101);
	}

	@Test
	public void queueShowsASongTheBookLacks() throws Exception {
		// Song 99999 is not in the book, so its queue row must show an empty title and hide the
		// lyric line.
		activity.playSong(99999);
		Lan.awaitPlayer("reserve 99999");
		Lan.until(() -> activity.queueAdapter.getCount() == 1);
		View row = activity.queueAdapter.getView(0, null, null);
		assertEquals("", text(row, R.id.lblName));
		assertEquals(View.GONE, row.findViewById(R.id.lblShortLyric).getVisibility());
	}

	@Test
	public void playbackButtonsAndAudioMode() throws Exception {
		// Each playback button sends one command the player echoes; the audio button also switches
		// its icon to headphones and sends mode 1.
		activity.findViewById(R.id.btnPlay).performClick();
		Lan.awaitPlayer("play");
		activity.findViewById(R.id.btnPause).performClick();
		Lan.awaitPlayer("pause");
		activity.findViewById(R.id.btnNext).performClick();
		Lan.awaitPlayer("next");
		activity.findViewById(R.id.btnRepeat).performClick();
		Lan.awaitPlayer("repeat");
		activity.findViewById(R.id.btnAudio).performClick();
		assertEquals(R.drawable.ic_action_headphones, shadowOf(activity.audioButton.getDrawable()).getCreatedFromResId());
		assertEquals("audio mode 1", Lan.awaitPlayer("audio mode"));

		// the player's report of its mode sets the button of the next session
		controller.destroy();
		BaseActivity again = Lan.connect().get();
		assertEquals(1, again.audioMode);
		assertEquals(R.drawable.ic_action_headphones, shadowOf(again.audioButton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void moreDialogAndVolumeKeys() throws Exception {
		// The more dialog's volume and tone buttons, and volume keys dispatched to the activity,
		// each send one command; the tone buttons carry 94 and 106.
		activity.findViewById(R.id.btnMore).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.btnVolumeUp).performClick();
		Lan.awaitPlayer("volume up");
		more.findViewById(R.id.btnVolumeDown).performClick();
		Lan.awaitPlayer("volume down");
		more.findViewById(R.id.btnTone94).performClick();
		assertEquals("tone 94", Lan.awaitPlayer("tone"));
		more.findViewById(R.id.btnTone106).performClick();
		assertEquals("tone 106", Lan.awaitPlayer("tone"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		Lan.awaitPlayer("volume up");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		Lan.awaitPlayer("volume down");
	}

	/**
	 * Opens the send dialog, picks item 0, the text message, and returns the input field of the
	 * dialog that follows.
	 */
	private EditText openMessageDialog() {
		activity.findViewById(R.id.btnSendMessage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
	}

	@Test
	public void sendsMessagePrefilledNextTimeAndNotBlank() throws Exception {
		// Spaces around the text are trimmed before it is sent, and the trimmed text is offered
		// next time. A blank message sends nothing, which shows as no message line among those
		// skipped before play.
		openMessageDialog().setText(" Chúc mừng sinh nhật ");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("message 10 Chúc mừng sinh nhật", Lan.awaitPlayer("message"));
		EditText input = openMessageDialog();
		assertEquals("Chúc mừng sinh nhật", input.getText().toString());
		input.setText("   ");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		activity.findViewById(R.id.btnPlay).performClick();
		Lan.awaitPlayer("play");
		assertFalse(Lan.skipped.stream().anyMatch(line -> line.startsWith("message")));
	}

	/**
	 * Picks item 1 of the send dialog, then item source of the next dialog, as PhotoTypeListener
	 * reads it: 0 the gallery, 1 the camera.
	 */
	private ShadowActivity choosePhoto(int source) {
		activity.findViewById(R.id.btnSendMessage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		return shadowOf(activity);
	}

	/** 60x40, top half red, bottom half blue, its EXIF saying it is turned 90 degrees. */
	private static void writePhoto(File file) throws Exception {
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(photo).drawRect(0, 0, 60, 20, red);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// The orientation tag is written after the JPEG is saved, and the app must honour it when
		// it turns the picture.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
	}

	private void cropAndSend(ShadowActivity shadow) throws Exception {
		// Runs the crop screen with the intent the app started and hands its result back, after
		// which the app must send the picture to the player.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		Lan.awaitPlayer("picture");
	}

	@Test
	public void sendsGalleryPictureSquaredAndUpright() throws Exception {
		ShadowActivity shadow = choosePhoto(0);
		// A gallery pick must start ACTION_GET_CONTENT; its result carries the photo's file Uri,
		// and cropping follows.
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "gallery.jpg");
		writePhoto(photo);
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		cropAndSend(shadow);

		// The file the player wrote holds the picture it received: the 60x40 photo arrives as a
		// 40x40 square.
		Bitmap sent = BitmapFactory.decodeFile(Lan.PICTURE.getPath());
		assertEquals(40, sent.getWidth());
		assertEquals(40, sent.getHeight());
		// turned upright, the top half lies on the right
		assertEquals(Color.RED, nearest(sent.getPixel(32, 32)));
		assertEquals(Color.BLUE, nearest(sent.getPixel(8, 8)));
	}

	/**
	 * Sorts a pixel by its stronger channel, since JPEG compression shifts exact colours.
	 */
	private static int nearest(int pixel) {
		return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
	}

	/**
	 * Stand-in for the device's media scanner, which turns the camera intent's file Uri into a
	 * content Uri for the camera; the app itself reads its own photoUri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every call with the external images content Uri under EXTRA_STREAM, whatever
			// method is asked for.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void sendsCameraPicture() throws Exception {
		// Registered under the media authority before the camera is chosen. The test itself writes
		// the photo at photoUri and returns a null result intent, as a camera given an output file
		// does.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		ShadowActivity shadow = choosePhoto(1);
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		writePhoto(new File(activity.photoUri.getPath()));
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		cropAndSend(shadow);
		assertEquals(40, BitmapFactory.decodeFile(Lan.PICTURE.getPath()).getWidth());
	}

	@Test
	public void backAsksAndYesClosesReleasingDataAndConnection() throws Exception {
		// Back asks for confirmation, and yes finishes the screen. Once destroyed, the player sees
		// a close, the native book holds no songs and pollTask is cleared.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Lan.until(() -> activity.isFinishing());
		controller.pause().stop().destroy();
		Lan.awaitPlayer("close");
		assertEquals(0, JNI.getInstance().getCount());
		assertTrue(activity.pollTask == null);
	}
}
