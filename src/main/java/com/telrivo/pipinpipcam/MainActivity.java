/*
 * Lets the user take a photo or pick one from the gallery, prepares it, and hands it to
 * SelectedImageActivity; it also offers buttons for the guides, the store listings and a banner
 * ad. For the camera, the click handler fixes the output path, and onActivityResult reads the EXIF
 * rotation from that file. It then re-encodes the file through getImageBitmap and compressImage
 * and has Glide load a 512x512 copy, which is rotated. For the gallery, the picked URI is resolved
 * to a file and loaded unrotated. Both flows share their result through the Global application
 * object: the path goes to setSelectedImage and the bitmap to setImage. The activity finishes only
 * once Glide delivers the bitmap.
 */
package com.telrivo.pipinpipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class MainActivity extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	protected static final int REQUEST_CAMERA = 111;
	protected static final int SELECT_FILE = 222;
	Uri uriSavedImage;
	File mFile;
	Button Camera, Gallery, Guides, MoreAPP, RateMe;
	Global mGlobal;
	/**
	 * Milliseconds since the epoch, set on each camera click, so each capture gets its own file
	 * name unless two clicks fall in the same millisecond.
	 */
	String timestamp = "";
	 /**
	  * Target file of the current capture; onSaveInstanceState saves it, and compressImage writes
	  * back to it.
	  */
	 String path;
	AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		// The camera app may outlive this activity; the capture path comes back from the saved state.
		if (savedInstanceState != null && savedInstanceState.getString("path") != null) {
			path = savedInstanceState.getString("path");
			mFile = new File(path);
		}
		
		Camera = findViewById(R.id.button1);
		Gallery = findViewById(R.id.button2);
		Guides = findViewById(R.id.button3);
		MoreAPP = findViewById(R.id.button4);
		RateMe = findViewById(R.id.button5);
		mGlobal = (Global) getApplication();
		Camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// start the image capture Intent
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
				timestamp = String.valueOf(System.currentTimeMillis());
				
				
				// Example: a click at 1700000000000 ms gives <getFilePath()>/1700000000000.png.
				path = mGlobal.getFilePath() + "/" + timestamp + ".png";
				
				 mFile = new File(path);
				FileUtils.refreshGallery(MainActivity.this);
				
				// EXTRA_OUTPUT makes the camera app write the full-size photo to mFile, so no
				// image data comes back in the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		
Gallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
			}
		});

Guides.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		Intent guidesIntent = new Intent(MainActivity.this,ViewGuidesActivity.class);
		startActivity(guidesIntent);
	}
});
	   MoreAPP.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme opens an installed store app; when none handles it,
                // startActivity throws and the web URL below is tried instead.
                marketIntent.setData(Uri.parse("market://search?q=pub:" +  "Example Studio"));
                try{
                         startActivity(marketIntent);
                }catch(Exception e)
                {
                	marketIntent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + "Example Studio"));
                	try {
                		startActivity(marketIntent);
                	} catch (Exception e2) {
                		// no app can open the store page
                	}
                }
			}
		});
	   
	   RateMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("market://details?id=" +"com.telrivo.pipinpipcam"));
				try{
				startActivity(marketIntent);
				}catch(Exception e)
				{
				marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.telrivo.pipinpipcam"));
				try {
					startActivity(marketIntent);
				} catch (Exception e2) {
					// no app can open the store page
				}
				}
			}
		});
	   
	   // Loads a banner into the layout's ads view; the adView field is not the one used here.
	   AdView mAdView = findViewById(R.id.ads);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	
		
	 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the capture path so a recreated activity can rebuild mFile before onActivityResult
		// runs.
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		
		// A cancelled or failed result starts nothing and leaves this activity open.
		if (resultCode == RESULT_OK) {
			Intent i = new Intent(MainActivity.this,
					SelectedImageActivity.class);
			if (requestCode == REQUEST_CAMERA) {
				
				try {
					
					// The orientation is read before compressImage overwrites the file, because
					// the re-encoded PNG keeps no EXIF tag. If the tag is absent or the read
					// fails, rotate stays 0.
					int rotate = 0;
					try {
			            ExifInterface exif = 
			                    new ExifInterface(mFile.getAbsolutePath());
			            int orientation = exif.getAttributeInt(
			                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			            switch (orientation) {
			            case ExifInterface.ORIENTATION_ROTATE_180:
			            	rotate = 180;
			            	
			                break;
			            case ExifInterface.ORIENTATION_ROTATE_90:
			            	rotate = 90;
			            	
			                break;
			            case ExifInterface.ORIENTATION_ROTATE_270:
			            	rotate = 270;
			            
			                break;
			            }
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
					
					
					
					// Copied to a final local so the Glide callback below can capture it.
					final int finalRotate = rotate;
					
								
					
					
					Bitmap b = null;
					 try {
				            b = getImageBitmap(mFile.getAbsolutePath());				
					 } 
					catch (IOException e) {
						e.printStackTrace();
					}
					// If decoding failed, b is null, compressImage writes nothing, and the
					// original camera file is used as it is.
					compressImage(b);
					
					mFile = FileUtils.getFile(this, Uri.fromFile(mFile));					
					mGlobal.setSelectedImage(mFile.getAbsolutePath());
					
					
					// Glide decodes off the UI thread. Only in this callback is the rotation
					// applied, the next screen started and this activity finished, so a failed
					// load leaves the user here.
					Glide.with(MainActivity.this).load(mFile).asBitmap().into(new SimpleTarget<Bitmap>(512, 512) {
	
		 				@Override
		 				public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
							Matrix matrix = new Matrix(); 
							matrix.postRotate(finalRotate);
							mGlobal.setImage(Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		 					startActivity(i);
		 					finish();
		 				}
		 			});
					 
			 	
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == SELECT_FILE) {
				
				
				// For ACTION_PICK the chosen image arrives as a content URI in the result intent;
				// FileUtils.getFile turns it into a file.
				Uri selectedImageUri = data.getData();
				 try {
					 File file1 = FileUtils.getFile(this, selectedImageUri);
					mGlobal.setSelectedImage(file1.getAbsolutePath());
					
					
					Glide.with(MainActivity.this).load(file1).asBitmap().into(new SimpleTarget<Bitmap>(512, 512) {
						 
		 				@Override
		 				public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
							// Gallery images are stored without any EXIF rotation applied.
							mGlobal.setImage(bitmap);
		 					startActivity(i);
		 					finish();
		 				}
		 			});
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	 /**
	  * Overwrites the file at path with a 600x600 PNG. Both size branches scale to 600x600 without
	  * keeping the aspect ratio. For example, a 4000x3000 photo takes the first branch and a
	  * 640x480 one takes the else branch, and both end up 600x600. A null bitmap skips both
	  * branches.
	  */
	 public void compressImage(Bitmap bitmap) {
	        String filePath = path;
	        
	        if (bitmap != null) {
				if (bitmap.getHeight() > 800 || bitmap.getWidth() > 800) {
					// mFile is reset to path, so after this call it points at the rewritten file.
					mFile = new File(filePath);
					FileOutputStream fOut = null;
					try {
						Log.e("in try", "try");
						Log.e("in try", "try" + filePath);
						fOut = new FileOutputStream(mFile);
						Log.e("in try", "try after fout");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// If the stream could not be opened, the file is left untouched.
					if (fOut != null) {
						Log.e("in try", "try before bitmap");
						bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
						Log.e("in try", "try before 100");
						bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
						Log.e("in try", "try after 100");
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				

			}
	        
	        else
			{
				mFile = new File(filePath);
				FileOutputStream fOut = null;
				try {
					Log.e("in try else", "try else");
					Log.e("in try", "try else" + filePath);
					fOut = new FileOutputStream(mFile);
					Log.e("in try", "try after fout else");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				if (fOut != null)
				{
					Log.e("in try", "try before bitmap else");
					bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600,false);
					Log.e("in try", "try before 100 else");
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
					Log.e("in try", "try after 100 else");
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
	        
} 
}
	 /**
	  * Reads the whole file into one buffer in a single channel read and decodes the buffer's
	  * backing array. The size is cast to int, so the file must fit in an int.
	  */
	 public Bitmap getImageBitmap(String path) throws IOException {
	        File mSourceFile = new File(path);
	        Bitmap bmp = null;
	        try {
	            RandomAccessFile in = new RandomAccessFile(mSourceFile, "rws");
	            FileChannel channel = in.getChannel();
	            int newImageSize = (int)channel.size();
	            byte[] buffArray;

	            byte[] testBytes = new byte[newImageSize];
	            ByteBuffer buff = ByteBuffer.allocate(testBytes.length);
	            buffArray = buff.array();

	            //get bytes from beginning of file
	            channel.position(0);
	            channel.read(buff);
	            in.close();
	            buff.flip();
	            // If the single read returned fewer bytes than the file size, this get throws
	            // BufferUnderflowException and the method returns null.
	            buff.get(testBytes, 0, testBytes.length);
	            
	            // convert from byte array to Bitmap
	            bmp =  Bitmap_process(buffArray);
	        } catch (BufferUnderflowException e) {
	        	
	        }

	        return bmp;
	    }
	 /**
	  * Decodes at full resolution (inSampleSize 1), using a 32 KiB scratch buffer for the decoder.
	  * BitmapFactory returns null when the bytes are not a decodable image.
	  */
	 public static Bitmap Bitmap_process(byte[] buffArray){
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inDither = false;
	        options.inPurgeable = true;
	        options.inInputShareable = true;
	        options.inTempStorage = new byte[32 * 1024];
	        options.inSampleSize = 1;
	        Bitmap imageBitmap = BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length, options);
	        return imageBitmap;
	    }
}
