package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the splash layout for up to two seconds, then starts AdsScreen.
 */
public class SplashScreen extends Activity {
    
	private Thread mSplashThread;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setRequestedOrientation  (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	Window win = getWindow();  // get the current Window object
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  // set the window to full screen mode

        setContentView(R.layout.splash);
        final SplashScreen screen = this;
        
        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // A touch ends the wait early through notifyAll on this thread object, which
                    // is the monitor the wait holds.
                    synchronized(this) {
                        // Wait given period of time or exit on touch
                        wait(2000);
                    }
                }
                catch(InterruptedException ex) {
                    // Interrupted when the screen is destroyed: the next screen is not started.
                    return;
                }              
                
                // Run next activity
            	finish();
            	Intent intent = new Intent();
            	intent.setClass(screen, AdsScreen.class);
            	startActivity(intent);
            }
        };
        
        mSplashThread.start();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashThread.interrupt();
    }
        
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
    	if(evt.getAction() == MotionEvent.ACTION_DOWN) {
    		// The thread is created in onCreate, before touches can arrive.
    		synchronized(mSplashThread){
    			mSplashThread.notifyAll();
    		}
    	}
    	return true;
    }
}
