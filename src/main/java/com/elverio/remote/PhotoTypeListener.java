/*
 * Answers the picture-source dialog. Choice 0 opens a picker for any image type, and choice 1
 * opens the camera, which writes to photo.jpg on external storage. Each is started for a result
 * under its own request code, so the two results can be told apart.
 */
package com.elverio.remote;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

class PhotoTypeListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;

    PhotoTypeListener(BaseActivity activity) { this.activity = activity; }
    
    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
    	if (id == 0)
    	{
    		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    		intent.setType("image/*");
    		activity.startActivityForResult(intent, BaseActivity.GET_PHOTO_FOR_PICTURE);
    	}
    	
    	if (id == 1)
    	{
    		// Kept on the activity because the camera is told where to write and returns no data
    		// of its own, so the file is found again through photoUri.
    		activity.photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/photo.jpg"));
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
    		activity.startActivityForResult(intent, BaseActivity.TAKE_PHOTO_FOR_PICTURE);
    	}
    }
}
