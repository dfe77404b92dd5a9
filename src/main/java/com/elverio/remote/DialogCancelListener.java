/*
 * Button listener that cancels the dialog whatever button was pressed, so any cancel listener set
 * on that dialog also runs.
 */
package com.elverio.remote;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;

    DialogCancelListener(BaseActivity activity) { this.activity = activity; }
    
    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
         dialog.cancel();
    }
}
