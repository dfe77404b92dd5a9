/*
 * A popup menu for a queued song with move-up, move-to-first and remove rows. All three rows
 * report clicks to the one listener passed in, which tells them apart by view id. Unlike the
 * favourite menu, this dialog does not show itself, so the caller must call show.
 */
package com.elverio.remote;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class QueueMenuDialog extends Dialog {
	private LinearLayout moveUpRow;
	private LinearLayout moveFirstRow;
	private LinearLayout removeRow;

	public QueueMenuDialog(Context context, View.OnClickListener onClickListener) {
		super(context, R.style.KaraokeMenuDialogTheme);
		setContentView(R.layout.queue_menu_dialog);
		this.moveUpRow = (LinearLayout)findViewById(R.id.menuMoveUp);
		this.moveFirstRow = (LinearLayout)findViewById(R.id.menuMoveFirst);
		this.removeRow = (LinearLayout)findViewById(R.id.menuRemove);
		this.moveUpRow.setOnClickListener(onClickListener);
		this.moveFirstRow.setOnClickListener(onClickListener);
		this.removeRow.setOnClickListener(onClickListener);
	}
}
