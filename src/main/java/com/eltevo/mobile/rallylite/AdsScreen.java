/*
 * Shows a full-screen, portrait splash image for three seconds, then closes itself and opens the
 * RallyLite activity. The image comes from imageAds.png in the MobileRally folder on external
 * storage when that file exists and is non-empty; otherwise it comes from the bundled ads
 * drawable. A background thread does the waiting. onDestroy interrupts that thread, and an
 * interrupted wait returns before the main activity is started.
 */
package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

public class AdsScreen extends Activity {

    private String HOME_DIRECTORY = Environment.getExternalStorageDirectory() + "/MobileRally/";

	private ImageView ImageAds;
	private Thread mAdsThread;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        

        // Lock to portrait mode
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Window win = getWindow(); 
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN); 

        setContentView(R.layout.ads);
        
        // Load Logo Ads
        ImageAds = (ImageView)findViewById(R.id.ImageViewAds);
        File fileimageads = new File(HOME_DIRECTORY + "imageAds.png");  
        long fileSize = fileimageads.length();

        // length() is 0 for a missing file as well as an empty one, so both cases fall back to the
        // bundled image.
        if (fileimageads.exists() && fileSize > 0) {
            Bitmap myBitmap = BitmapFactory.decodeFile(HOME_DIRECTORY + "imageAds.png");
            ImageAds.setImageBitmap(myBitmap);
        } else {
            ImageAds.setImageResource(R.drawable.ads);                 
        }

        final AdsScreen screen = this;

        mAdsThread = new Thread() {
        	@Override
            public void run() {
        		try {
        				// wait requires holding the lock of the object it is called on, here the
        				// thread object itself. Nothing notifies it, so only the timeout or an
        				// interrupt ends the wait.
        				synchronized(this) {
        					wait(3000);
        				}
        			} catch(InterruptedException ex){                    
        				// Interrupted when the screen is destroyed: the main screen is not started.
        				return;
        			}

            // Closing this activity means pressing Back from the main screen does not return to
            // the splash.
            finish();

        	// start the main activity
            Intent intent = new Intent();
            intent.setClass(screen, RallyLite.class);
            startActivity(intent);
        	}
      	};

      	mAdsThread.start(); 
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdsThread.interrupt();
    }
}
