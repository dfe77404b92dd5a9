/*
 * The tablet layout of the main screen, adding an on-screen keyboard to the shared BaseActivity
 * behaviour. initSearch wires every key in six rows to one KeyClickListener, and onCreate gives
 * the backspace button a BackspaceClickListener. Both change searchText, call onSearchTextChanged
 * to rebuild searchKeyword, and then refilter the native list. The backspace button is looked up
 * right after setContentView, before initViews and initHandler run.
 */
package com.elverio.remote;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MainLandscapeActivity extends BaseActivity {
	private LinearLayout keyRow1;
	private LinearLayout keyRow2;

	private LinearLayout keyRow3;
	private LinearLayout keyRow4;
	private LinearLayout keyRow5;
	private LinearLayout keyRow6;
	private ImageButton backspaceButton;
	
	/**
	 * A single instance serves every key, because it reads the label of whichever Button was
	 * clicked.
	 */
	private View.OnClickListener keyClickListener = new KeyClickListener(this);

	@Override
	protected void updateAudioButton() {
		// An audioMode of 0 shows the microphone icon; any other value shows the headphones icon.
		if (this.audioMode == 0) {
			this.audioButton.setImageResource(R.drawable.ic_action_mic_landscape);
		} else {
			this.audioButton.setImageResource(R.drawable.ic_action_headphones_landscape);
		}
	}

	@Override
	protected void initSearch() {
		// The base search setup runs first, then the keys are attached.
		super.initSearch();
		this.keyRow1 = (LinearLayout)findViewById(R.id.keyLine1);
		this.keyRow2 = (LinearLayout)findViewById(R.id.keyLine2);
		this.keyRow3 = (LinearLayout)findViewById(R.id.keyLine3);
		this.keyRow4 = (LinearLayout)findViewById(R.id.keyLine4);
		this.keyRow5 = (LinearLayout)findViewById(R.id.keyLine5);
		this.keyRow6 = (LinearLayout)findViewById(R.id.keyLine6);

		// Each on-screen key is a Button wrapped alone in a FrameLayout
		for (int i = 0; i < this.keyRow1.getChildCount(); i++) {
			FrameLayout layout = (FrameLayout)this.keyRow1.getChildAt(i);
			if (layout.getChildCount() == 1) {
				Button key = (Button)layout.getChildAt(0);
				key.setOnClickListener(this.keyClickListener);
			}
		}

		// Rows 2 to 6 are wired exactly like row 1.
		for (int i = 0; i < this.keyRow2.getChildCount(); i++) {
			FrameLayout layout = (FrameLayout)this.keyRow2.getChildAt(i);
			if (layout.getChildCount() == 1) {
				Button key = (Button)layout.getChildAt(0);
				key.setOnClickListener(this.keyClickListener);
			}
		}

		for (int i = 0; i < this.keyRow3.getChildCount(); i++) {
			FrameLayout layout = (FrameLayout)this.keyRow3.getChildAt(i);
			if (layout.getChildCount() == 1) {
				Button key = (Button)layout.getChildAt(0);
				key.setOnClickListener(this.keyClickListener);
			}
		}

		for (int i = 0; i < this.keyRow4.getChildCount(); i++) {
			FrameLayout layout = (FrameLayout)this.keyRow4.getChildAt(i);
			if (layout.getChildCount() == 1) {
				Button key = (Button)layout.getChildAt(0);
				key.setOnClickListener(this.keyClickListener);
			}
		}

		for (int i = 0; i < this.keyRow5.getChildCount(); i++) {
			FrameLayout layout = (FrameLayout)this.keyRow5.getChildAt(i);
			if (layout.getChildCount() == 1) {
				Button key = (Button)layout.getChildAt(0);
				key.setOnClickListener(this.keyClickListener);
			}
		}

		for (int i = 0; i < this.keyRow6.getChildCount(); i++) {
			FrameLayout layout = (FrameLayout)this.keyRow6.getChildAt(i);
			if (layout.getChildCount() == 1) {
				Button key = (Button)layout.getChildAt(0);
				key.setOnClickListener(this.keyClickListener);
			}
		}
	}

	/**
	 * Called by the keys before they filter: the keyword follows the search box.
	 */
	void onSearchTextChanged() {
		// The box keeps the text as typed, while searchKeyword holds the normalised form that
		// filtering uses.
		this.searchKeyword = RemoteUtils.normalizeVietnamese(this.searchText.getText().toString());
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_landscape);
		// This lookup needs the landscape layout set on the line above.
		this.backspaceButton = (ImageButton)findViewById(R.id.btnBackspace);
		this.backspaceButton.setOnClickListener(new BackspaceClickListener(this));
		initViews();
		initHandler();
	}
}
