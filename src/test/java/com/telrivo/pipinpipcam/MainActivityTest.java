package com.telrivo.pipinpipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixels, which the
 * JPEG, PNG and colour checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	MainActivity activity;
	ShadowActivity shadow;

	@Before
	public void launch() {
		activity = Robolectric.setupActivity(MainActivity.class);
		shadow = shadowOf(activity);
	}

	@Test
	public void launchShowsButtonsAndBanner() {
		String[] labels = { "Camera", "Gallery", "Guides", "More Apps", "Rate Me" };
		int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(labels[i], ((Button) activity.findViewById(ids[i])).getText().toString());
		}
		// AdView.loadAd sets a solid background colour, so a ColorDrawable here shows the banner's
		// ad was requested.
		assertTrue(activity.findViewById(R.id.ads).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void moreAppsOpensStoreThenWebThenNothing() {
		checkStoreLinks(R.id.button4, "market://search?q=pub:Example Studio",
				"http://play.google.com/store/search?q=pub:Example Studio");
	}

	@Test
	public void rateMeOpensStoreThenWebThenNothing() {
		checkStoreLinks(R.id.button5, "market://details?id=com.telrivo.pipinpipcam",
				"https://play.google.com/store/apps/details?id=com.telrivo.pipinpipcam");
	}

	/**
	 * The same button is clicked three times. With no resolution checks, the store Uri is started.
	 * Once unresolvable intents throw, nothing opens and the activity must keep running. After a
	 * browser is registered for the exact web intent, the web Uri is started.
	 */
	private void checkStoreLinks(int button, String store, String web) {
		activity.findViewById(button).performClick();
		assertEquals(store, shadow.getNextStartedActivity().getDataString());

		// From here on, Robolectric makes startActivity throw ActivityNotFoundException for any
		// intent that no registered activity handles, so the click must catch that failure.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(button).performClick();
		assertNull(shadow.getNextStartedActivity());
		assertFalse(activity.isFinishing());

		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// The browser is registered for an equal intent only, so the store Uri still fails, and a
		// started web Uri proves the fallback ran.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		activity.findViewById(button).performClick();
		assertEquals(web, shadow.getNextStartedActivity().getDataString());
	}

	@Test
	public void guidesOpensGuideScreen() {
		activity.findViewById(R.id.button3).performClick();
		Activity guides = Robolectric.buildActivity(ViewGuidesActivity.class, shadow.getNextStartedActivity())
				.setup().get();
		ViewGroup content = (ViewGroup) guides.findViewById(android.R.id.content);
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Camera takes a photo"));
	}

	@Test
	public void cameraKeepsPhotoTurnedByExif() throws IOException {
		File capture = clickCamera();
		// A 40 by 20 photo, red where x is below 20 and blue on the right half, so its turn can be
		// read from colours.
		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		for (int x = 20; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				photo.setPixel(x, y, Color.BLUE);
			}
		}
		write(photo, Bitmap.CompressFormat.JPEG, capture);
		ExifInterface exif = new ExifInterface(capture.getAbsolutePath());
		// Orientation 6 asks for a 90 degree clockwise turn, and saveAttributes rewrites the JPEG
		// with that tag.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();

		Intent request = shadow.getNextStartedActivity();
		shadow.receiveResult(request, Activity.RESULT_OK, null);
		Intent next = awaitNextActivity();
		assertEquals(SelectedImageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		BitmapFactory.Options png = new BitmapFactory.Options();
		png.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(capture.getAbsolutePath(), png);
		// The capture is rewritten in place as a PNG 600 pixels wide, not left as the JPEG written
		// above.
		assertEquals("image/png", png.outMimeType);
		assertEquals(600, png.outWidth);

		// The photo's left half (red) is turned a quarter clockwise to the top.
		Bitmap kept = ((Global) activity.getApplication()).getImage();
		// A clockwise turn moves the red left half to the top rows and the blue right half to the
		// bottom, so a counter-clockwise turn would make these top samples blue.
		assertEquals(Color.RED, dominant(kept.getPixel(100, 100)));
		assertEquals(Color.BLUE, dominant(kept.getPixel(100, 500)));
		assertEquals(Color.RED, dominant(kept.getPixel(500, 100)));

		Activity shown = Robolectric.buildActivity(SelectedImageActivity.class, next).setup().get();
		ImageView image = (ImageView) shown.findViewById(R.id.image);
		// Identity, not equality: the screen shows the very bitmap kept in Global.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() == kept);
	}

	@Test
	public void cameraPhotoSurvivesRecreation() throws IOException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		shadow = shadowOf(activity);
		File capture = clickCamera();
		write(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG, capture);
		Intent request = shadow.getNextStartedActivity();
		// The request is taken before recreate and answered on the new instance, so the target
		// path must outlive the first activity.
		activity = controller.recreate().get();
		shadow = shadowOf(activity);
		shadow.receiveResult(request, Activity.RESULT_OK, null);
		assertNotNull(awaitNextActivity());
		assertEquals(capture.getAbsolutePath(), ((Global) activity.getApplication()).selectedImage);
	}

	@Test
	public void cancelledOrUnreadableCaptureOpensNothing() throws IOException {
		clickCamera();
		// A cancelled capture must open nothing. Its intent is consumed here, so the next click's
		// request is the one answered.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		File capture = clickCamera();
		Files.write(capture.toPath(), "not an image".getBytes());
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
		// A file that cannot be decoded opens no screen, keeps the activity running and is left
		// byte for byte as written.
		assertNull(awaitNextActivity());
		assertFalse(activity.isFinishing());
		assertEquals("not an image", new String(Files.readAllBytes(capture.toPath())));
	}

	@Test
	public void galleryKeepsPickedImage() throws IOException {
		activity.findViewById(R.id.button2).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals("Select File", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		Bitmap picked = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.GREEN);
		// Set before the provider is registered, since query reads this static path. The authority
		// "images" matches the Uri passed below.
		Images.path = new File(activity.getCacheDir(), "picked.png").getAbsolutePath();
		write(picked, Bitmap.CompressFormat.PNG, new File(Images.path));
		Robolectric.setupContentProvider(Images.class, "images");

		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
		assertEquals(SelectedImageActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
		Bitmap kept = ((Global) activity.getApplication()).getImage();
		// The picked image keeps its 30 pixel width rather than being rescaled.
		assertEquals(30, kept.getWidth());
		assertEquals(Color.GREEN, kept.getPixel(15, 10));
	}

	private File clickCamera() {
		activity.findViewById(R.id.button1).performClick();
		// Peeked, not taken, so the request stays queued for the caller to answer with
		// receiveResult.
		Intent capture = shadow.peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(((Global) activity.getApplication()).getFilePath(), file.getParent());
		assertTrue(file.getName().matches("\\d+\\.png"));
		// Index 0 is the test's first broadcast. A second click targets the same folder, so the
		// check still holds.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Uri.fromFile(file.getParentFile()), scan.getData());
		return file;
	}

	/**
	 * Idles the main looper and sleeps 10 ms up to 300 times, about three seconds, then takes the
	 * next started intent or null. Tests that expect nothing therefore wait the full time.
	 */
	private Intent awaitNextActivity() {
		for (int i = 0; i < 300 && shadow.peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return shadow.getNextStartedActivity();
	}

	private static void write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 100, out);
		out.close();
	}

	private static int dominant(int color) {
		// Reduces a sampled colour to pure red or blue by whichever channel is stronger, since
		// JPEG blurs exact values.
		return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
	}

	/** The gallery's provider: one image whose DATA column is the test's file. */
	public static class Images extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself, so the test hands it the file
		 * path this way.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
