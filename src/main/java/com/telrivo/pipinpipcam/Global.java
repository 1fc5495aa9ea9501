package com.telrivo.pipinpipcam;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

public class Global extends Application {
	/**
	 * Package-private with no getter; tests in this package read it directly.
	 */
	String selectedImage;
	/**
	 * Held for SelectedImageActivity, which shows this very instance.
	 */
	Bitmap image;

	/** The app's own folder for captures on external storage, made when missing. */
	public String getFilePath() {
		return getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}

	public void setSelectedImage(String selectedImage) {
		this.selectedImage = selectedImage;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}
}
