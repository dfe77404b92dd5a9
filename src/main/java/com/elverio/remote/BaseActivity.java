/*
 * Hosts the shared screen of a remote control for a song player on the local network: song,
 * favorites and queue tabs, search, transport buttons, tone and volume, messages and pictures.
 * Song lists, filtering and favorites live in the native JNI singleton, and both songAdapter and
 * the favorites list read whatever its last filter call selected. Each command to the player is
 * handed to a new background thread as a task holding this activity. A subclass must set a layout
 * with the expected view ids and call initViews and initHandler. initHandler starts discovery, and
 * host probing runs on the executor that initViews creates.
 */
package com.elverio.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends Activity implements TextWatcher, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	// Request codes for onActivityResult. The crop code is the one the cropper starts with, so
	// its result reaches handleCropResult.
	static final int GET_PHOTO_FOR_PICTURE = 9162;
	static final int CROP_PHOTO_FOR_PICTURE = Crop.REQUEST_CROP;
	static final int TAKE_PHOTO_FOR_PICTURE = 2;
	
	/**
	 * Replaced on each connect(), which stops the previous discovery thread before starting a new
	 * one.
	 */
	DiscoveryThread connectThread;
	/**
	 * connect() resets both flags, and scanHosts sets searching and only probes while connected is
	 * false.
	 */
	boolean connected;
	boolean searching;
	protected EditText searchText;
	protected ListView listView;
	protected AllSongsAdapter songAdapter;
	FilteredSongAdapter queueAdapter;
	protected InputMethodManager inputMethodManager;
	protected String searchKeyword;
	private ImageButton clearTextButton;
	/**
	 * Closed and cleared in onDestroy if present.
	 */
	RemoteSocketClient pollTask;
	ProgressDialog connectDialog;
	protected ImageButton audioButton;
	protected int audioMode;
	int connectAttempts;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton nextButton;
	private ImageButton repeatButton;
	private ImageButton sendMessageButton;
	private ImageButton moreButton;
	Handler handler;
	/**
	 * Fixed pool of 20 threads with an unbounded queue, so the 254 host probes from scanHosts run
	 * at most 20 at a time and the rest wait in line.
	 */
	private ThreadPoolExecutor executor;
	Button songTab;
	Button queueTab;
	Button favoriteTab;
	private Pager pager;
	private SongMenuDialog songMenu;
	FavoriteMenuDialog favoriteMenu;
	QueueMenuDialog queueMenu;
	/**
	 * Queue row that the queue menu actions (move up, move first, remove) send to the player.
	 */
	int selectedPosition;
	/**
	 * Set by onItemClick from the current filtered list. The song menu and favorite menu actions
	 * in onClick act on it.
	 */
	int selectedSongId;
	
	private ListView queueList;
    private ListView favoriteList;
    int lastIndex = -1;
    int previousIndex = -1;
    /**
     * Must already point at the camera output when the TAKE_PHOTO_FOR_PICTURE result arrives,
     * since that branch crops this URI rather than anything in the result intent.
     */
    Uri photoUri;
	
	/**
	 * Takes the cropped image, turns it upright using its EXIF rotation, writes it as a JPEG and
	 * uploads it. If any step throws, nothing is sent and the error is shown.
	 */
	@SuppressWarnings("deprecation")
	private void handleCropResult(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				Uri uri = Crop.getOutput(result);
				// The EXIF rotation is read from the cropped file itself. A value of 0 skips the
				// rotate step below.
				int rotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(this, getContentResolver(), uri));
				Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				if (bm != null) {
					if (rotation != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(rotation);
						// Builds a rotated copy; for example a rotation of 90 turns a 300x200
						// bitmap into 200x300. The original is recycled only after the copy
						// exists.
						Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
						bm.recycle();
						bm = bitmap;
				    }
					// Always overwrites the same file on external storage, so each upload replaces
					// the previous picture on disk.
					String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture.jpg";
					File file = new File(filePath);
					OutputStream outStream = new FileOutputStream(file);
					// Quality 100 is the highest JPEG setting. The stream is flushed and closed
					// before sendPicture so the background upload reads a complete file.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				    outStream.flush();
				    outStream.close();
				    sendPicture(filePath);
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void cropImage(Uri source) {
		// The cropper writes its square result here. That result comes back through
		// onActivityResult under CROP_PHOTO_FOR_PICTURE.
		Uri outputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/crop.jpg"));
		Crop.of(source, outputUri).asSquare().start(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == GET_PHOTO_FOR_PICTURE) {
				Uri uri = data.getData();
				// A gallery pick goes through the square cropper first; the image is uploaded only
				// after the crop result returns.
				cropImage(uri);
			} else if (requestCode == TAKE_PHOTO_FOR_PICTURE) {
				cropImage(photoUri);
			} else if (requestCode == CROP_PHOTO_FOR_PICTURE) {
				handleCropResult(resultCode, data);
			}
		}
	}
	
	/**
	 * Copies the bundled lyrics asset to external storage once; if the file already exists it is
	 * left untouched.
	 */
	private void copyLyricsFile() {
		String outFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.elverio/lyrics.txt";
		File outputFile = new File(outFilePath);
		if (!outputFile.exists()) {
			// Both streams are closed by try-with-resources. If the com.elverio directory is
			// absent, opening the output throws and the copy is skipped, leaving only a stack
			// trace.
			try (InputStream in = getAssets().open("lyrics.txt");
					OutputStream out = new FileOutputStream(outputFile)) {
				byte[] buf = new byte[10240];
				int len;
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// len bytes actually read into the 10 KB buffer.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			    out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	final void showMessageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.message, null);
		EditText txtMessage = (EditText) view.findViewById(R.id.txtMessage);
		// Pre-fills the last saved message and puts the cursor at its end.
		txtMessage.setText(RemoteUtils.getStringPref(this, "key_message"));
		txtMessage.setSelection(txtMessage.getText().length());
		builder.setView(view).setPositiveButton(R.string.ok, new SendMessageClickListener(this, txtMessage))
			.setNegativeButton(R.string.cancel, new CancelClickListener(this));
		builder.create().show();
	}
	
	private SongMenuDialog createSongMenu() {
		// The activity is passed as both arguments. The menu ids handled in onClick are the
		// actions of these dialogs, and each dialog is built once in initViews and reused.
		SongMenuDialog songMenu = new SongMenuDialog(this, this);
		songMenu.setCancelable(true);
		songMenu.setCanceledOnTouchOutside(true);
		return songMenu;
	}
	
	private FavoriteMenuDialog createFavoriteMenu() {
		FavoriteMenuDialog menu = new FavoriteMenuDialog(this, this);
		menu.setCancelable(true);
		menu.setCanceledOnTouchOutside(true);
		return menu;
	}
	
	private QueueMenuDialog createQueueMenu() {
		QueueMenuDialog menu = new QueueMenuDialog(this, this);
		menu.setCancelable(true);
		menu.setCanceledOnTouchOutside(true);
		return menu;
	}
	
	private void showMoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.more_dialog, null);
		// The landscape activity swaps in a different layout. Both layouts must contain every id
		// looked up below, or setOnClickListener hits a null view.
		if (this instanceof MainLandscapeActivity) {
			view = inflater.inflate(R.layout.more_dialog_land, null);
		}
		ImageButton btnVolumeDown = (ImageButton) view.findViewById(R.id.btnVolumeDown);
		ImageButton btnVolumeUp = (ImageButton) view.findViewById(R.id.btnVolumeUp);
		Button btnTone106 = (Button) view.findViewById(R.id.btnTone106);
		Button btnTone105 = (Button) view.findViewById(R.id.btnTone105);
		Button btnTone104 = (Button) view.findViewById(R.id.btnTone104);
		Button btnTone103 = (Button) view.findViewById(R.id.btnTone103);
		Button btnTone102 = (Button) view.findViewById(R.id.btnTone102);
		Button btnTone101 = (Button) view.findViewById(R.id.btnTone101);
		Button btnTone100 = (Button) view.findViewById(R.id.btnTone100);
		Button btnTone99 = (Button) view.findViewById(R.id.btnTone99);
		Button btnTone98 = (Button) view.findViewById(R.id.btnTone98);
		Button btnTone97 = (Button) view.findViewById(R.id.btnTone97);
		Button btnTone96 = (Button) view.findViewById(R.id.btnTone96);
		Button btnTone95 = (Button) view.findViewById(R.id.btnTone95);
		Button btnTone94 = (Button) view.findViewById(R.id.btnTone94);
		// Every button in this dialog routes to onClick, which maps each id to a volume or tone
		// command.
		btnVolumeUp.setOnClickListener(this);
		btnVolumeDown.setOnClickListener(this);
		btnTone106.setOnClickListener(this);
		btnTone105.setOnClickListener(this);
		btnTone104.setOnClickListener(this);
		btnTone103.setOnClickListener(this);
		btnTone102.setOnClickListener(this);
		btnTone101.setOnClickListener(this);
		btnTone100.setOnClickListener(this);
		btnTone99.setOnClickListener(this);
		btnTone98.setOnClickListener(this);
		btnTone97.setOnClickListener(this);
		btnTone96.setOnClickListener(this);
		btnTone95.setOnClickListener(this);
		btnTone94.setOnClickListener(this);
		builder.setView(view).setPositiveButton(R.string.close, new DialogDismissListener(this));
		builder.create().show();
	}
	
	/**
	 * Runs only after the subclass has set its content view, since every findViewById here expects
	 * the ids to exist.
	 */
	protected void initViews() {
		copyLyricsFile();
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.btnPause);
		pauseButton.setOnClickListener(this);
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);
		repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
		repeatButton.setOnClickListener(this);
		sendMessageButton = (ImageButton) findViewById(R.id.btnSendMessage);
		sendMessageButton.setOnClickListener(this);
		moreButton = (ImageButton) findViewById(R.id.btnMore);
		moreButton.setOnClickListener(this);
		songTab = (Button) findViewById(R.id.btnTab1);
		songTab.setOnClickListener(this);
		queueTab = (Button) findViewById(R.id.btnTab2);
		queueTab.setOnClickListener(this);
		favoriteTab = (Button) findViewById(R.id.btnTab3);
		favoriteTab.setOnClickListener(this);
		pager = (Pager) findViewById(R.id.pager);
		audioButton = (ImageButton) findViewById(R.id.btnAudio);
		audioButton.setOnClickListener(this);
		// Called after audioButton is found so the icon matches the current audioMode from the
		// start.
		updateAudioButton();
		listView = (ListView) findViewById(R.id.listView);
		songAdapter = new AllSongsAdapter(this);
		listView.setAdapter(songAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		// An empty key with favorites off selects the full song list before the first draw.
		JNI.getInstance().filter("", false);
		songAdapter.notifyDataSetChanged();
        songMenu = createSongMenu();
        favoriteMenu = createFavoriteMenu();
        queueMenu = createQueueMenu();
        queueList = (ListView) findViewById(R.id.queueList);
        queueAdapter = new FilteredSongAdapter(this);
        queueList.setAdapter(queueAdapter);
        queueList.setOnItemClickListener(new SongItemClickListener(this));
        favoriteList = (ListView) findViewById(R.id.favoriteList);
        // Shares songAdapter with the main list, so the favorites page shows whatever the last JNI
        // filter call selected. The favorites tab filters with favorites on for that reason.
        favoriteList.setAdapter(songAdapter);
        favoriteList.setOnItemClickListener(new FavoriteItemClickListener(this));
        songTab.setText(JNI.getInstance().getCount() + " " + getString(R.string.song_list));
        queueTab.setText(getString(R.string.queue_list) + " (" + queueAdapter.getCount() + ")");
        favoriteTab.setText(getString(R.string.favorite_list) + " (" + JNI.getInstance().getFavoriteCount() + ")");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Blocks the screen until connected: it cannot be cancelled by back or outside touch, and
		// its only button finishes the activity.
		connectDialog = new ProgressDialog(this);
		connectDialog.setMessage("Đang kết nối...");
		connectDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, "Thoát", new FinishOnClickListener(this));
		connectDialog.setCanceledOnTouchOutside(false);
		connectDialog.setCancelable(false);
		connectDialog.show();
		connectAttempts = 0;
		// Must exist before scanHosts runs, which discovery may trigger once initHandler has
		// started it.
		executor = new ThreadPoolExecutor(20, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		initSearch();
	}
	
	/**
	 * Like every send method here, each call starts its own thread, so two quick commands are not
	 * guaranteed to reach the player in the order they were issued.
	 */
	public void sendAudioMode(int audioMode) {
		new Thread(new SendCommand8ArgTask(this, audioMode)).start();
	}
	
	public void sendPicture(String filePath) {
		new Thread(new SendFileTask(this, filePath)).start();
	}
	
	public void sendMessage(String message, int y) {
		new Thread(new SendStringTask(this, message, y)).start();
	}
	
	public void updateQueue(int[] queue) {
		// The queue tab label is refreshed from the adapter's count after the new ids are set, for
		// example "(3)" for three queued songs.
		queueAdapter.setSongIds(queue);
		queueTab.setText(getString(R.string.queue_list) + " (" + queueAdapter.getCount() + ")");
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// An empty or null edit clears the keyword, so the filter returns the full song list.
		searchKeyword = "";
		if (s != null && s.length() > 0) {
			searchKeyword = RemoteUtils.normalizeVietnamese(s.toString());
		}
		JNI.getInstance().filter(searchKeyword, false);
		songAdapter.notifyDataSetChanged();
		// Jumps back to the first match after each change, but only when the filtered list is not
		// empty.
		if (listView.getCount() > 0) {
			listView.setSelection(0);
		}
	}
	
	protected void updateAudioButton() {
		// Only mode 0 shows the microphone icon; any other value shows headphones.
		if (audioMode == 0) {
			audioButton.setImageResource(R.drawable.ic_action_mic);
		} else {
			audioButton.setImageResource(R.drawable.ic_action_headphones);
		}
	}
	
	public void playSong(int id) {
		new Thread(new SendCommand2IntTask(this, id)).start();
	}
	
	public void postRefresh() {
		// Requires initHandler to have created the handler; onDestroy sets it back to null.
		handler.obtainMessage(3).sendToTarget();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	protected void initSearch() {
		searchText = (EditText) findViewById(R.id.txtSearch);
		searchText.addTextChangedListener(this);
		clearTextButton = (ImageButton) findViewById(R.id.btnClearText);
		clearTextButton.setOnClickListener(this);
	}
	
	public void queueNext(int id) {
		new Thread(new SendCommand3IntTask(this, id)).start();
	}
	
	protected void initHandler() {
        // The handler is created before discovery starts so it exists when discovery reports back.
        this.handler = new ServerHandler(this);
		connect();
	}
	
	public void moveUpInQueue(int position) {
		new Thread(new SendCommand11IntTask(this, position)).start();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    int keyCode = event.getKeyCode();
		// Only the key-down events of the volume keys are consumed and turned into remote volume
		// commands. The matching up events and all other keys go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	            sendVolumeDown();
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	        	sendVolumeUp();
	        	return true;
	        }
	    }
		
		return super.dispatchKeyEvent(event);
	}
	
	public void sendStop() {
		new Thread(new SendCommand23Task(this)).start();
	}
	
	public void moveToFirst(int position) {
		new Thread(new SendCommand12IntTask(this, position)).start();
	}
	
	public void sendMute() {
		new Thread(new SendCommand27Task(this)).start();
	}
	
	public void removeFromQueue(int position) {
		new Thread(new SendCommand13IntTask(this, position)).start();
	}
	
	public void sendPlay() {
		new Thread(new SendCommand4Task(this)).start();
	}
	
	public void sendTone(int tone) {
		new Thread(new SendCommand21ByteTask(this, tone)).start();
	}
	
	public void sendPause() {
		new Thread(new SendCommand5Task(this)).start();
	}
	
	public void setAudioMode(int audioMode) {
		this.audioMode = audioMode;
		// May be called before initViews has found the button; the mode is stored either way and
		// the icon is refreshed once the button exists.
		if (audioButton != null) {
			updateAudioButton();
		}
	}
	
	public void sendNext() {
		new Thread(new SendCommand7Task(this)).start();
	}
	
	public void sendKeepAlive() {
		new Thread(new SendCommand0Task(this)).start();
	}
	
	public void sendVolumeUp() {
		new Thread(new SendCommand16Task(this)).start();
	}
	
	public void sendVolumeDown() {
		new Thread(new SendCommand17Task(this)).start();
	}
	
	public void sendRepeat() {
		new Thread(new SendCommand20Task(this)).start();
	}
	
	protected void selectSongTab() {
		songTab.setBackgroundResource(R.drawable.tab_selected);
		queueTab.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.transparent));
		favoriteTab.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.transparent));
		// Re-filters to all songs with an empty key, which discards any search keyword filter,
		// then shows page 0.
		JNI.getInstance().filter("", false);
		pager.showPage(0);
        songAdapter.notifyDataSetChanged();
	}
	
	public void refreshLists() {
		songAdapter.notifyDataSetChanged();
        queueAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name).setMessage(R.string.exit_confirm);
		builder.setPositiveButton(R.string.yes, new FinishOnClickListener(this));
		builder.setNegativeButton(R.string.no, new DialogCancelListener(this));
		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTab1:
			selectSongTab();
			break;
		case R.id.btnTab3:
			onUiTouched();
			favoriteTab.setBackgroundResource(R.drawable.tab_selected);
			songTab.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.transparent));
			queueTab.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.transparent));
			// Switches the shared JNI filter to favorites only and shows page 1, which uses the
			// same songAdapter.
			JNI.getInstance().filter("", true);
			pager.showPage(1);
	        songAdapter.notifyDataSetChanged();
			break;
		case R.id.btnTab2:
			onUiTouched();
			queueTab.setBackgroundResource(R.drawable.tab_selected);
			songTab.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.transparent));
			favoriteTab.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.transparent));
			// The queue page has its own adapter, so no JNI filter call is needed here.
			pager.showPage(2);
			break;
		case R.id.btnPlay:
			sendPlay();
			break;
		case R.id.btnPause:
			sendPause();
			break;
		case R.id.btnNext:
			sendNext();
			break;
		case R.id.btnRepeat:
			sendRepeat();
			break;
		case R.id.btnAudio:
			// Toggles between 0 and 1 and updates the icon locally before sending the new mode to
			// the player.
			if (audioMode == 0) {
				audioMode = 1;
			} else {
				audioMode = 0;
			}
			updateAudioButton();
			sendAudioMode(audioMode);
			break;
		case R.id.btnSendMessage:
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
			builder.setTitle("Gửi nội dung").setItems(R.array.message_type_array, new MenuDialogListener(BaseActivity.this));
			builder.create().show();
			break;
		case R.id.btnMore:
			showMoreDialog();
			break;
		case R.id.menuFavoriteRes:
			playSong(selectedSongId);
			favoriteMenu.dismiss();
			break;
		case R.id.menuFavorite1stRes:
			queueNext(selectedSongId);
			favoriteMenu.dismiss();
			break;
		case R.id.menuFavoriteFavorite:
			// Menu actions hold the player's song id; the favorite calls take the id returned by
			// getIdBySongId instead.
			int id = JNI.getInstance().getIdBySongId(selectedSongId);
			JNI.getInstance().addSongToFavorite(id);
			// Re-filters with favorites on so the favorites page drops or gains the song at once;
			// the song-menu variants below skip this because that page is not showing.
			JNI.getInstance().filter("", true);
			refreshLists();
			favoriteMenu.dismiss();
			favoriteTab.setText(getString(R.string.favorite_list) + " (" + JNI.getInstance().getFavoriteCount() + ")");
			break;
		case R.id.menuFavoriteUnfavorite:
			id = JNI.getInstance().getIdBySongId(selectedSongId);
			JNI.getInstance().removeSongFromFavorite(id);
			JNI.getInstance().filter("", true);
			refreshLists();
			favoriteTab.setText(getString(R.string.favorite_list) + " (" + JNI.getInstance().getFavoriteCount() + ")");
			favoriteMenu.dismiss();
			break;
		case R.id.btnClearText:
			if (!RemoteUtils.isEmpty(searchKeyword)) {
				searchKeyword = "";
				// Clearing the field fires afterTextChanged, which re-filters to the full list;
				// the hook only runs when a keyword was set.
				searchText.setText("");
				onSearchCleared();
			}
			break;
		case R.id.btnTone106:
			// Each tone button sends its own number as a byte value: btnTone106 sends 0x6A, which
			// is 106, down to btnTone94 sending 0x5E, which is 94.
			sendTone(0x6A);
			break;
		case R.id.btnTone105:
			sendTone(0x69);
			break;
		case R.id.btnTone104:
			sendTone(0x68);
			break;
		case R.id.btnTone103:
			sendTone(0x67);
			break;
		case R.id.btnTone102:
			sendTone(0x66);
			break;
		case R.id.btnTone101:
			sendTone(0x65);
			break;
		case R.id.btnTone100:
			sendTone(0x64);
			break;
		case R.id.btnTone99:
			sendTone(0x63);
			break;
		case R.id.btnTone98:
			sendTone(0x62);
			break;
		case R.id.btnTone97:
			sendTone(0x61);
			break;
		case R.id.btnTone96:
			sendTone(0x60);
			break;
		case R.id.btnTone95:
			sendTone(0x5F);
			break;
		case R.id.btnTone94:
			sendTone(0x5E);
			break;
		case R.id.btnVolumeDown:
			sendVolumeDown();
			break;
		case R.id.btnVolumeUp:
			sendVolumeUp();
			break;
		case R.id.menuMoveUp:
			moveUpInQueue(selectedPosition);
			queueMenu.dismiss();
			break;
		case R.id.menuMoveFirst:
			moveToFirst(selectedPosition);
			queueMenu.dismiss();
			break;
		case R.id.menuRemove:
			removeFromQueue(selectedPosition);
			queueMenu.dismiss();
			break;
		case R.id.menuRes:
			playSong(selectedSongId);
			songMenu.dismiss();
			break;
		case R.id.menuFavorite:
			id = JNI.getInstance().getIdBySongId(selectedSongId);
			JNI.getInstance().addSongToFavorite(id);
			refreshLists();
			songMenu.dismiss();
			favoriteTab.setText(getString(R.string.favorite_list) + " (" + JNI.getInstance().getFavoriteCount() + ")");
			break;
		case R.id.menu1stRes:
			queueNext(selectedSongId);
			songMenu.dismiss();
			break;
		case R.id.menuUnfavorite:
			id = JNI.getInstance().getIdBySongId(selectedSongId);
			JNI.getInstance().removeSongFromFavorite(id);
			refreshLists();
			favoriteTab.setText(getString(R.string.favorite_list) + " (" + JNI.getInstance().getFavoriteCount() + ")");
			songMenu.dismiss();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keep-screen-on flag is added before super.onCreate, so it is set on the window
		// before the subclass builds its views.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the native song data first. shutdown stops new probes but lets queued ones
		// finish.
		JNI.getInstance().releaseData();
		executor.shutdown();
		handler.removeMessages(2);
		if (pollTask != null) {
			pollTask.close();
			pollTask = null;
		}
		handler = null;
		// Ends the whole process with the activity, so nothing survives a relaunch and no code
		// after this line runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position is into the list from JNI's current filter, so the lookup must happen
		// before any re-filter changes the rows.
		selectedSongId = JNI.getInstance().getSongIdByPosition(position);
		boolean isFavorite = JNI.getInstance().isFavoriteByPosition(position);
		songMenu.setFavorite(isFavorite);
		onUiTouched();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onUiTouched();
		// Returning false lets the list keep handling scrolls and item clicks after the hook runs.
		return false;
	}
	
	/**
	 * Empty hook that subclasses override to react to list touches and tab switches.
	 */
	protected void onUiTouched() {
	}
	
	/**
	 * Empty hook that subclasses override to react when the search box is cleared through its
	 * button.
	 */
	protected void onSearchCleared() {
	}
	
	public void connect() {
		connected = false;
		searching = false;
		if (connectThread != null) {
			connectThread.stopListening();
			connectThread = null;
		}
		// Both flags were reset just above, so a fresh discovery thread is started on every call.
		if (!connected && !searching) {
			connectThread = new DiscoveryThread(this);
			connectThread.start();	
		}
	}
	
	public void scanHosts() {
		if (!connected) {
			searching = true;
			int lastHost = RemoteUtils.getIntPref(this, "key_last_connected_id");
			String myAddress = RemoteUtils.getLocalIpAddress();
			// Fills exactly 254 slots for host numbers 1 to 254. For a last host of 120 the order
			// is 120, 1, 100 to 119, 121 to 150, 2 to 99, then 151 to 254, which gives 2 + 50 + 98
			// + 104 entries. A saved value outside 2 to 254 starts with 1 and yields 1 + 51 + 98 +
			// 104.
			int[] hosts = new int[254];
			hosts[0] = 1;
			int i = 1;
			if (lastHost > 1 && lastHost < 255) {
				hosts[0] = lastHost;
				hosts[1] = 1;
				i = 2;
			}
			for (int a = 100; a <= 150; a++) {
				if (a != lastHost) {
					hosts[i++] = a;
				}
			}
			for (int a = 2; a <= 99; a++) {
				if (a != lastHost) {
					hosts[i++] = a;
				}
			}
			for (int a = 151; a <= 254; a++) {
				if (a != lastHost) {
					hosts[i++] = a;
				}
			}
			for (int a = 0; a < hosts.length; a++) {
				String host = String.valueOf(hosts[a]);
				// Keeps the local address up to and including its last dot, so each probe pairs
				// that network prefix with one host number.
				String myHost = myAddress.substring(0, myAddress.lastIndexOf(".") + 1);
				Thread t = new Thread(new HostProbeTask(this, myHost, host));
				t.setPriority(Thread.MAX_PRIORITY);
				// The executor runs the thread object as a Runnable, so the probe runs on one of
				// the 20 pool threads rather than as a separately started thread.
				executor.execute(t);
			}
		}
	}
	
	public void showPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The chosen item is handled by PhotoTypeListener.
		builder.setTitle("Gửi ảnh").setItems(R.array.select_photo_type_array, new PhotoTypeListener(this));
		builder.create().show();
	}
}
