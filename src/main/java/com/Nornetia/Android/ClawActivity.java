/*
 * Hosts a native game in a full-screen landscape activity: it loads the native libraries, places a
 * GL surface view in a RelativeLayout, and keeps the activity, handler, sensor manager and file
 * paths in static fields so its static methods work without an instance. Once mInitialized is set,
 * focus and pause changes drive nativePause and nativeResume. Key presses other than volume keys
 * go to native code. Native calls from the focus and key handlers are serialized on mSemaphore.
 * CacheAssetFile copies packaged assets into files under asset_cache and refreshes them when the
 * package is newer.
 */
package com.Nornetia.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appington.ads.MonitoredActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ClawActivity extends MonitoredActivity {

	public static Activity mActivity = null;
	public static Handler mHandler;
	protected static RelativeLayout mLayout;
	private static ClawGLSurfaceView mGLView;
	public static int initWidth, initHeight;
    public static PowerManager.WakeLock mWakeLock;
    public static boolean mInitialized = false;
    public static boolean mPause = false;
    public static boolean mFocus = false;
    public static File mFilesDir;
    public static long mPackageTimeStamp;
    public static AssetManager gAssetManager = null;
    
    public static boolean mAccelerometerEnabled = false;
    public static SensorManager mSensorManager;
	/**
	 * Used only as a lock, shared by focus changes and key events so their native calls do not
	 * overlap.
	 */
	public static final Integer mSemaphore = new Integer(0);

    static {
        // Loaded once when the class is initialized, before any native method here can run;
        // stlport is loaded first.
        System.loadLibrary("stlport");
        System.loadLibrary("ClawApp");
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mActivity = this;

		super.onCreate(savedInstanceState);
		
		gAssetManager = this.getAssets();
		
		try {
			// Asks for the path of a file named aaa without creating it, only to learn the app's
			// private files folder from its parent.
			mFilesDir = this.getFileStreamPath("aaa").getParentFile();
			Log.i(this.getClass().getName(), "files dir: " + mFilesDir);
			ApplicationInfo app = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), 0);
			File source = new File(app.sourceDir);
			// The APK's modification time; CacheAssetFile re-copies any cached asset that is not
			// newer than this, so an updated package refreshes the cache.
			mPackageTimeStamp = source.lastModified();
			Log.i(this.getClass().getName(), "package time stamp: " + mPackageTimeStamp);
			
			File assetCacheDir = new File(mFilesDir.toString() + "/asset_cache");
	    	if (!assetCacheDir.exists() && !assetCacheDir.mkdirs())
	        	throw new Exception("Unable to create asset cache folder: " + assetCacheDir);
		}
		catch (Exception e) {
			// Any failure here, including a cache folder that cannot be created, aborts creation
			// with an unchecked exception.
			throw new RuntimeException(e);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must come before setContentView below, since window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 		
		// Lets the volume keys, which the key handlers pass through, adjust the music stream that
		// ClawAudio plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		
		// Wake lock keeps the display bright and turns it on when acquired
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Claw");
		// Not reference counted, so the single release in onPause undoes any number of acquires
		// made on focus gains.
		mWakeLock.setReferenceCounted(false);
		
	    mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	    
	    Display d = getWindowManager().getDefaultDisplay(); 
		// Display size at creation, stored once and not refreshed by anything here.
		initWidth = d.getWidth();
		initHeight = d.getHeight();
		
		mGLView = new ClawGLSurfaceView(this);
		
		mLayout = new RelativeLayout(this);
		mLayout.addView(mGLView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		
		setContentView(mLayout);
		
		mHandler = new Handler();
	}
	
	@Override
	protected void onPause() {
		mPause = true;
		super.onPause();
		mGLView.onPause();
		if (mAccelerometerEnabled) {
			DisableAccelerometer();
			// DisableAccelerometer clears the flag, so it is set back to true to remember that the
			// sensor must be registered again when focus returns.
			mAccelerometerEnabled = true;
		}
		if (mInitialized) {
			// Native code is paused only once mInitialized is true.
			nativePause();
		}
		mWakeLock.release();
	};
	
	@Override
	protected void onResume() {
		mPause = false;
		super.onResume();
		mGLView.onResume();
		// Reapplies the full-screen flag three seconds after resuming, through the main handler.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}, 3000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		synchronized (mSemaphore) {
			mFocus = hasFocus;
			super.onWindowFocusChanged(hasFocus);
			if (hasFocus) {
				if (mInitialized) {
					nativeResume();
				}
				if (mAccelerometerEnabled) {
					mAccelerometerEnabled = false; // reset flag!
					// EnableAccelerometer registers only while the flag is false, so clearing it
					// first forces a fresh registration.
					EnableAccelerometer();
				}
				mWakeLock.acquire();
			} else {
				if (mInitialized) {
					nativePause();
				}
			}
		}
	}
	
	private static native void nativeKeyEvent(int pressedDown, int keyCode);
	private static native void nativePause();
	private static native void nativeResume();
	
	public boolean onKeyUp(int keyCode, KeyEvent pKeyEvent) {
		boolean ret = true;
		// Volume keys get default handling so the system changes volume; every other key goes to
		// native code as 0 for up and 1 for down, and is reported as consumed.
		if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)) {
			synchronized (mSemaphore) {
				nativeKeyEvent(0, keyCode);
			}
		} else {
			ret = super.onKeyUp(keyCode, pKeyEvent);
		}
		return ret;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent pKeyEvent) {
		boolean ret = true;
		if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)) {
			synchronized (mSemaphore) {
				nativeKeyEvent(1, keyCode);
			}
		} else {
			ret = super.onKeyDown(keyCode, pKeyEvent);
		}
		return ret;
	}
	
	public static boolean CacheAssetFile(String aAsset) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The asset is opened first, so a missing asset fails into the catch and returns false
			// before any cache file is touched.
			Log.i("ClawActivity", "Looking for asset : " + aAsset);
			in = gAssetManager.open(aAsset);
			String assetCachePath = mFilesDir.toString() + "/asset_cache/" + aAsset;
		
			File cache = new File(assetCachePath);
			boolean mustCopy = false;
			if (cache.exists()) {
				// Re-copy when the cache is not newer than the package, e.g. with a package time
				// of 1000, cache times 900 and 1000 copy, while 1500 keeps the file.
				if (cache.lastModified() <= mPackageTimeStamp) {
					mustCopy = true;
				}
			} else {
				mustCopy = true;
			}
		
			if (mustCopy) {
				Log.i("ClawActivity", "Copy asset to cache in filesystem : " + assetCachePath);
				File parDir = cache.getParentFile();
				if (!parDir.exists())
					if (!parDir.mkdirs()) {
						throw new Exception("Unable to create asset cache folder: " + parDir);
					}
				out = new FileOutputStream(assetCachePath);
				byte[] buf = new byte[20480];
				// Copies in 20 KB chunks until read returns -1 at the end of the asset.
				int len = in.read(buf);
				while (len != -1) {
					out.write(buf, 0, len);		
					len = in.read(buf);
				}
				out.close();
			}
			in.close();
			// True both after a copy and when the cached file is still current.
			return true;
		}
		catch (Exception e) {
			// On any failure, whichever streams were opened are closed, close errors are ignored,
			// and false is returned.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e2) {
			}
			return false;
		}
	}
	
	public static void EnableAccelerometer() {
		Log.i("ClawActivity", "EnableAccelerometer");
		if (!mAccelerometerEnabled) {
			List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			Log.i("ClawActivity", "detected " + list.size() + " accelerometer(s)");
			// Only the first accelerometer is used; with none, nothing is registered but the flag
			// is still set, so later calls return without querying again.
			if (list.size() > 0) {
				mSensorManager.registerListener(mGLView, list.get(0), SensorManager.SENSOR_DELAY_GAME);
			}
			mAccelerometerEnabled = true;
		}
	}
	
	public static void DisableAccelerometer() {
		Log.i("ClawActivity", "DisableAccelerometer");
		if (mAccelerometerEnabled) {
			mSensorManager.unregisterListener(mGLView);
			mAccelerometerEnabled = false;   
		}
	}
	
	public static boolean OpenWebBrowser(String aUrl) {
		Log.i("ClawActivity", "OpenWebBrowser " + aUrl);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
		// Always returns true; a failure to start a browser surfaces as an exception from
		// startActivity, not as false.
		mActivity.startActivity(browserIntent);
		return true;
	}

	public static void SetOrientation(int aOrientation) {
		Log.i("ClawActivity", "SetOrientation " + aOrientation);
		// 1 selects portrait and 2 landscape; any other value leaves the orientation unchanged.
		if (aOrientation == 1) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (aOrientation == 2) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
