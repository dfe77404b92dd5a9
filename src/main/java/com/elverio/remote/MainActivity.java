/*
 * Sets the phone layout as content first, so the layout is in place when BaseActivity's shared
 * view and handler setup runs.
 */
package com.elverio.remote;

import android.os.Bundle;

/**
 * Phone screen: the shared remote without the on-screen keyboard.
 */
public class MainActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		initHandler();
	}
}
