/*
 * Shows, full screen, whatever bitmap is stored in the Global application object, so something
 * must store an image there before this screen starts.
 */
package com.telrivo.pipinpipcam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the image that MainActivity kept in Global. */
public class SelectedImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_image);
		ImageView image = findViewById(R.id.image);
		image.setImageBitmap(((Global) getApplication()).getImage());
	}
}
