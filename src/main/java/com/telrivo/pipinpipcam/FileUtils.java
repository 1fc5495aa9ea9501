package com.telrivo.pipinpipcam;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {
	/** Asks the media scanner to rescan the app's folder, so the gallery sees new captures. */
	public static void refreshGallery(Context context) {
		// The cast needs the app's Application class to be Global, else ClassCastException.
		File dir = new File(((Global) context.getApplicationContext()).getFilePath());
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dir)));
	}

	/** The file behind a file:// Uri, or behind a content:// Uri through its DATA column. */
	public static File getFile(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		try {
			cursor.moveToFirst();
			// Only the first row's DATA path is used.
			return new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		} finally {
			cursor.close();
		}
	}
}
