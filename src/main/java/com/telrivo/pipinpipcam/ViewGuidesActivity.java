package com.telrivo.pipinpipcam;

import android.app.Activity;
import android.os.Bundle;

/** Shows the guide to the main screen. */
public class ViewGuidesActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guide text lives in the layout; no code fills it.
		setContentView(R.layout.activity_view_guides);
	}
}
