/*
 * Routes a menu choice to the activity: item 0 opens the message dialog, item 1 the photo dialog,
 * and any other index does nothing.
 */
package com.elverio.remote;

import android.content.DialogInterface;

class MenuDialogListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;

    MenuDialogListener(BaseActivity activity) { this.activity = activity; }
    
    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
    	if (id == 0)
    	{
    		activity.showMessageDialog();
    	}
    	
    	if (id == 1)
    	{
    		activity.showPhotoDialog();
    	}
    }
}
