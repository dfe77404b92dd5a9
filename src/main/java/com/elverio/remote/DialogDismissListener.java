/*
 * Button listener that dismisses the dialog for any button, closing it without going through the
 * cancel path.
 */
package com.elverio.remote;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;

    DialogDismissListener(BaseActivity activity) { this.activity = activity; }
    
    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
         dialog.dismiss();
    }
}
