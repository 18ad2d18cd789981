/*
 * Hosts the game activity and connects native game code to banner ads, interstitials, a virtual
 * goods store and analytics. onCreate asks native code which services are on and stores the
 * answers in instance flags. It then sets up only the enabled services. The static methods that
 * native code calls reach those flags through mInstance, so onCreate must run before any of them.
 * Banner state lives in static fields: the AdMob view, the Tapjoy views, visibility and the shared
 * layout params. View changes are posted to the UI thread through mActivity. Tapjoy banners arrive
 * through getDisplayAdResponse and are then shown, swapped or hidden. Store purchases and
 * downloads become native grants of lives or unlocked levels.
 */
package com.Norlania.CrazyHamsterFree;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.Nornetia.Android.ClawActivity;
import com.appington.ads.Ads;
import com.chartboost.sdk.ChartBoost;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tapjoy.TJCVirtualGoods;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyDisplayAdSize;
import com.tapjoy.VGStoreItem;

public class Game extends ClawActivity implements AdListener, Animation.AnimationListener, TapjoyDisplayAdNotifier, TJCVirtualGoods.TapjoyDownloadListener
{	//Tapjoy-VirtualGoods
	/**
	 * Set by onPurchaseSuccessful and cleared by onPurchaseInit. While it is true, onDownLoad
	 * grants nothing, so an item that was just bought is not granted a second time.
	 */
	private boolean isPurchaseCompleted = false;
	private boolean tapjoyAdsEnabled = false;
	
	/**
	 * Created with the activity and used for the delayed Tapjoy retry and the delayed banner swap.
	 */
	private Handler handler = new Handler();
	/**
	 * -1 means no Tapjoy banner has been requested yet, or the last request failed.
	 */
	private static long lastTJRequestTime = -1;
	/**
	 * True once showTJAd has queued tjView for the layout; hideTJAd clears it.
	 */
	private static boolean isTJBannerDisplayed = false;
	/**
	 * Holds whether a banner was already showing when SetVisible(true) ran. When true, the next
	 * response replaces that banner instead of adding a second view.
	 */
	private static boolean isTJBannerReloaded = false;
	private static View tjView = null;
	/**
	 * Holds the incoming Tapjoy banner during the 1.5 s swap in replaceTJAd.
	 */
	private static View tjViewNew = null;
	/**
	 * Lives per pack. onDownLoad multiplies this by the number owned, so 3 packs grant 6 lives.
	 */
	private static final int VG_HAMSTER_LIVES_COUNT = 2;
	/**
	 * Store items are matched by exact name against VGStoreItem.getName(). Items with any other
	 * name are ignored.
	 */
	private static final String VG_HAMSTER_LIVES = "Pack of 2 additional lives";
	private static final String VG_UNLOCK_LEVELS = "Unlock all levels";
	private boolean tapjoyOfferwallEnabled = false;
	
	//Chartboost
	private static ChartBoost _cb;

	//Display
	private int bannerWidth, bannerHeight;
	private int displayWidth, displayHeight;
	
	//AdMob
	protected static AdView mAdView;
	/**
	 * Assigned in onCreate. Every static bridge method dereferences it.
	 */
	protected static Game mInstance = null;
	protected static AdRequest mAdRequest;
	/**
	 * Shared by the alignment methods and showTJAd. The last alignment chosen is also applied to
	 * any Tapjoy banner shown later.
	 */
	protected static RelativeLayout.LayoutParams mLayoutParams;
	/**
	 * Hold the last requested state, so SetVisible and Align can skip repeated calls that change
	 * nothing.
	 */
	protected static boolean mVisible = false;
	protected static boolean mCenter = false;
	/**
	 * Set by readApplicationInfo. It is true when the installed package carries the debuggable
	 * flag.
	 */
	public static boolean CH_DEBUG = false;
	
	private boolean admobEnabled = false;
	private boolean chartboostEnabled = false;
	private boolean flurryEnabled = false;
	
	// Native checks for which ad and analytics services are enabled
	private static native boolean isAdmobEnabled();
	private static native boolean areTapjoyAdsEnabled();
	private static native boolean isTapjoyOfferwallEnabled();
	private static native boolean isChartboostEnabled();
	private static native boolean isFlurryEnabled();
	
	// Native bridge that grants items bought in Tapjoy's virtual goods store
	private static native void goodsExtraLives(int livesCount);
	private static native void goodsUnlockLevels();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Ads.init(this);
		super.onCreate(savedInstanceState);
		
		// Assigned before any service setup, so listeners and static calls made during setup
		// already see this activity.
		mInstance = this;
		// check if app is debug or release
		readApplicationInfo();
		
		// AdMob 
		admobEnabled = isAdmobEnabled();
		if(admobEnabled)
		{
			AdSize adSize = AdSize.BANNER;
			// Wider than 480 px uses the larger IAB banner. adSetDisplayResolution comes later,
			// so the width is the screen's.
			if (getResources().getDisplayMetrics().widthPixels > 480)
				adSize = AdSize.IAB_BANNER;
			mAdView = new AdView(this, adSize, "YOUR_ADMOB_PUBLISHER_ID");
			mAdView.setAdListener(this);
			// The AdMob view stays in the layout for the activity's life. SetVisible and
			// onAnimationEnd only toggle its visibility.
			mLayout.addView(mAdView);
			// One request object is reused for every reload.
			mAdRequest = new AdRequest();
		}
		
		//Tapjoy
		tapjoyAdsEnabled = areTapjoyAdsEnabled();
		// Connect runs if either banners or the offerwall are enabled, because both later use
		// getTapjoyConnectInstance().
		tapjoyOfferwallEnabled = isTapjoyOfferwallEnabled();
		//Tapjoy Connect 
		if(tapjoyAdsEnabled || tapjoyOfferwallEnabled) {
			// Connect to Tapjoy
			TapjoyConnect.requestTapjoyConnect(mActivity, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		}
		
		// Tapjoy-Virtual Goods
		if(tapjoyOfferwallEnabled)
			TapjoyConnect.getTapjoyConnectInstance().checkForVirtualGoods(mInstance);
		
		// Chartboost
		chartboostEnabled = isChartboostEnabled();
		if(chartboostEnabled)
			chartboostInit();
		
		// Flurry
		flurryEnabled = isFlurryEnabled();
		if(flurryEnabled) {
			FlurryWrapper.init();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		//AdMob
		if(admobEnabled)
			mAdView.stopLoading();
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The Flurry session spans onStart to onStop and only runs when native code enabled
		// Flurry.
		if(flurryEnabled)
			FlurryWrapper.startSession(this);

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(flurryEnabled)
			FlurryWrapper.endSession(this);
	}
	
	/**
	 * A missing package becomes a RuntimeException, which aborts onCreate.
	 */
	private void readApplicationInfo()
	{
		final PackageManager packMgmr = getPackageManager();

		try
		{
			String pn = getPackageName();
			// The result is discarded; the call matters only through the exception it can throw.
			packMgmr.getApplicationInfo(pn, 0);
			
			PackageInfo pi = packMgmr.getPackageInfo(pn, 0);
			int flags = pi.applicationInfo.flags;
			
			// A nonzero AND means the debuggable bit is set, so CH_DEBUG becomes true.
			CH_DEBUG = !((flags & ApplicationInfo.FLAG_DEBUGGABLE ) == 0);
			
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to get application info, aborting..");
		}
	}
	
	////////////////////////////////
	// Begin AdMob implementation //
	////////////////////////////////
	
	// Indicates whether an AD is ready to be shown
    protected static boolean IsReady()
    {
    	// Returns true only when AdMob is enabled and the view reports a loaded ad.
    	if(mInstance.admobEnabled) {
    		return mAdView.isReady();
    	}
    	
    	return false;
    }
    
    // Native code calls this to show or hide the AD
    protected static void SetVisible(boolean visible)
    {
    	// The early return applies only with AdMob on. With AdMob off, every call runs in full, so
    	// each show request calls Reload again.
    	if(mInstance.admobEnabled && visible == mVisible)
    		return;
    	
    	mVisible = visible;
    	
    	// AD should be visible
    	if(mVisible)
    	{
    		if(mInstance.admobEnabled) {
	    		mActivity.runOnUiThread(new Runnable() {
	    			public void run() {
	    				mAdView.setVisibility(AdView.VISIBLE);
	    		    } 
	    		});
    		}
    		
    		// If a Tapjoy banner is already on screen, the response to the Reload below goes to
    		// replaceTJAd instead of adding another view.
    		if(mInstance.tapjoyAdsEnabled)
    			isTJBannerReloaded = isTJBannerDisplayed;
    		
    		Reload();
    	}
    	else
    	{
    		if(mInstance.admobEnabled) {
	    		mActivity.runOnUiThread(new Runnable() {
	    			public void run() {
	    				mAdView.setVisibility(AdView.INVISIBLE);
	    		    } 
	    		});
    		}
    		
    		// Hiding removes the Tapjoy view from the layout. A later response has to add a new
    		// one.
    		if(mInstance.tapjoyAdsEnabled)
    			mInstance.hideTJAd();
    		
    	}
    }
    
    protected static void Reload()
    {
    	// AdMob reloads on every call. Tapjoy requests are throttled below.
    	if(mInstance.admobEnabled) {
	    	mActivity.runOnUiThread(new Runnable() {
	     		public void run() {
	     			mAdView.loadAd(mAdRequest);
			    } 
			});
    	}
    	
    	//Tapjoy
    	if(mInstance.tapjoyAdsEnabled) {
    		// Tapjoy banners are requested at most once every 30 seconds
    		if(lastTJRequestTime == -1) {
    			// Example: a first call at t=0 requests a banner. A call at t=20000 returns
    			// without a request. A call at t=31000 requests one and moves the clock to 31000.
    			lastTJRequestTime = System.currentTimeMillis();
    		} else if(System.currentTimeMillis() - lastTJRequestTime < 30000) {
    			return;
    		}
    		lastTJRequestTime = System.currentTimeMillis();
    		// Every request asks for 320x50, whatever bannerWidth and bannerHeight hold.
    		TapjoyConnect.getTapjoyConnectInstance().setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50);
    		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(mInstance);
    	}
    }
    
    // AdMob listener events. None of these need handling
    public void onReceiveAd(Ad ad) {}
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {}
	public void onLeaveApplication(Ad ad) {}
	public void onDismissScreen(Ad ad){}
	public void onPresentScreen(Ad ad){}
	
	// Animation listener events. The AD is made visible once an animation ends
	public void onAnimationStart(Animation animation) {}
	/**
	 * Shows the AdMob view when an animation this activity listens to ends.
	 */
	public void onAnimationEnd(Animation animation)
	{
		if(admobEnabled) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAdView.setVisibility(AdView.VISIBLE);
				} 
			});
		}
	}
	public void onAnimationRepeat(Animation animation) {}
	
	// Native code calls this to center or left align the AD
	protected static void Align(boolean center)
	{
		// Does nothing when AdMob is off or the alignment is unchanged.
		if(!mInstance.admobEnabled || center == mCenter)
			return;
		
		mCenter = center;
		mActivity.runOnUiThread(new Runnable() {
    		public void run()
    		{
    			// A fresh params object replaces the shared mLayoutParams, so later Tapjoy banners
    			// use this alignment too.
    			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			// TRUE sets the rule and 0 clears it, so exactly one of the two alignment rules is
    			// active.
    			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, mCenter?RelativeLayout.TRUE:0);
    			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, mCenter?0:RelativeLayout.TRUE);
    			mAdView.setLayoutParams(mLayoutParams);
    		} 
		});
	}
	
	////////////////////////////////
	// Begin Tapjoy implementation //
	////////////////////////////////
    
    // ad banner fits both ads
    public static void AdAlignTopLeft()
    {
    	// The nested checks return only when both Tapjoy banners and AdMob are off.
    	if(!mInstance.tapjoyAdsEnabled)
    		if(!mInstance.admobEnabled)
    			return;

    	// bannerWidth and bannerHeight stay 0 until adSetDisplayResolution sets them, so native
    	// code needs to call that first.
    	mLayoutParams = new RelativeLayout.LayoutParams(mInstance.bannerWidth, mInstance.bannerHeight);
    	mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	
    	// With Tapjoy on and no banner shown, the params are only stored, and the AdMob view keeps
    	// its old params. showTJAd applies them to the next banner.
    	if(mInstance.tapjoyAdsEnabled && !isTJBannerDisplayed) {
    		return;
    	}
    	
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			if(mInstance.tapjoyAdsEnabled)
    				tjView.setLayoutParams(mLayoutParams);
	    		if(mInstance.admobEnabled)
	    			mAdView.setLayoutParams(mLayoutParams);
    		} 
		});	
    }

    // ad banner fits both
    public static void AdAlignTopCenter()
    {
    	if(!mInstance.tapjoyAdsEnabled)
    		if(!mInstance.admobEnabled)
    			return;

    	mLayoutParams = new RelativeLayout.LayoutParams(mInstance.bannerWidth, mInstance.bannerHeight);
    	mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	
    	if(mInstance.tapjoyAdsEnabled && !isTJBannerDisplayed) {
    		return;
    	}
    	
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			if(mInstance.tapjoyAdsEnabled)
    				tjView.setLayoutParams(mLayoutParams);
	    		if(mInstance.admobEnabled)
	    			mAdView.setLayoutParams(mLayoutParams);
    		} 
		});
    	
    }
    
    // ad banner fits both ads
    public static void AdAlignMiddleRight()
    {
    	if(!mInstance.tapjoyAdsEnabled)
    		if(!mInstance.admobEnabled)
    			return;

    	mLayoutParams = new RelativeLayout.LayoutParams(mInstance.bannerWidth, mInstance.bannerHeight);
    	// Example for an 800x480 display: topMargin = 480*5/10 = 240 and leftMargin = 800*2/3 -
    	// 480/2 = 533 - 240 = 293. The 480-wide banner is centred at two thirds of the width.
    	mLayoutParams.topMargin = (mInstance.displayHeight * 5) / 10;
    	mLayoutParams.leftMargin = ((mInstance.displayWidth * 2) / 3) - (mInstance.bannerWidth / 2);
    	
    	if(mInstance.tapjoyAdsEnabled && !isTJBannerDisplayed) {
    		return;
    	}
    	
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			if(mInstance.tapjoyAdsEnabled) {
	    			tjView.setLayoutParams(mLayoutParams);
    			}
	    		if(mInstance.admobEnabled)
	    			mAdView.setLayoutParams(mLayoutParams);
    		} 
		});
    }

    
    // Tapjoy-Ad-Replacement
	@Override
	public void getDisplayAdResponse(View view) {
		if(tapjoyAdsEnabled) {
			// Swap path: replaceTJAd reads tjViewNew only after a 1.5 s delay, so assigning it on
			// the next line still takes effect.
			if((isTJBannerDisplayed && isTJBannerReloaded)) {
				replaceTJAd();
				tjViewNew = view;
			} else {
				tjView = view;
				// The new view starts invisible and joins the layout only if banners are currently
				// wanted. Otherwise it waits in tjView.
				tjView.setVisibility(View.INVISIBLE);
				if(mVisible)
					showTJAd();
			}
		}	
	}

	@Override
	public void getDisplayAdResponseFailed(String error) {
		if(tapjoyAdsEnabled) {
			// A failed request hides any current banner and schedules a retry after 10 s.
			if(isTJBannerDisplayed)
				hideTJAd();
			//Reload in 10 seconds again
			handler.postDelayed(new Runnable() {
				@Override public void run() { 
					// The failed request does not count toward the 30 s limit
					lastTJRequestTime = -1;
					Reload();
				}
			}, 10000);
		}
			
	}
	
	private void showTJAd() {
		if (tapjoyAdsEnabled) {
			if (tjView != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						tjView.setLayoutParams(mLayoutParams);
						mLayout.addView(tjView);
						tjView.setVisibility(View.VISIBLE);
					}
				});
				// The flag is set at once, while the view itself is added later on the UI thread.
				isTJBannerDisplayed = true;
			}
		}
	}
	
	private void hideTJAd() {
		if(tapjoyAdsEnabled) {
			if (tjView != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						tjView.setVisibility(View.INVISIBLE);
						mLayout.removeView(tjView);
						
						// Cleared after removal, so showTJAd shows nothing until a new response
						// arrives.
						tjView = null;
					}
				});
			}
			isTJBannerDisplayed = false;
		}
			// remove current tapjoy ad
	}
	
	private void replaceTJAd() {
		if(tapjoyAdsEnabled) {
			// The old banner is made unclickable at once and removed on the UI thread. After 1500
			// ms the pending view is promoted and shown.
			tjView.setClickable(false);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					tjView.setVisibility(View.INVISIBLE);
					mLayout.removeView(tjView);
				}
			});
			// display new ad
			handler.postDelayed(new Runnable() {
				@Override public void run() { 
					tjView = tjViewNew;
					tjViewNew = null;
					showTJAd();
				}
			}, 1500);
		}
			
	}
	
	
	// Tapjoy-Ad-VirtualGoods
	public static void TapjoyShowVirtualGoods() {
		// Opens the store only when the offerwall is enabled.
		if(mInstance.tapjoyOfferwallEnabled)
			TapjoyConnect.getTapjoyConnectInstance().showVirtualGoods(mInstance);
	}
	
	// C++ call to set screen resolution
	public static void adSetDisplayResolution(int width, int height)
	{
		mInstance.displayWidth = width;
		mInstance.displayHeight = height;
		// The banner size is fixed at 480x75, whatever resolution is passed in.
		mInstance.bannerWidth = 480;
		mInstance.bannerHeight = 75;
	}
	
	@Override
	public void onPurchaseInit(VGStoreItem currentItem) {
		if(tapjoyOfferwallEnabled) {
			// Clearing the flag lets downloads during a new purchase flow grant items again.
			isPurchaseCompleted = false;
		}
	}
	
	@Override
	public void onDownLoad(VGStoreItem downloadItem) {
		if(tapjoyOfferwallEnabled) {
			if(!isPurchaseCompleted) {
				String itemName = downloadItem.getName();
		    	// Grants come from the total number owned, not from a single purchase.
		    	int itemQuantity = downloadItem.getNumberOwned();

		    	if(itemName.equals(VG_HAMSTER_LIVES))
		    	{
		    		goodsExtraLives(itemQuantity * VG_HAMSTER_LIVES_COUNT);
		    	}
		    	else if(itemName.equals(VG_UNLOCK_LEVELS))
		    	{
		    		goodsUnlockLevels();
		    	}
			}
		}
	}
	
	@Override
	public void onPurchaseSuccessful(VGStoreItem purchasedItem) {
		if(tapjoyOfferwallEnabled) {
			isPurchaseCompleted = true;
			
			String itemName = purchasedItem.getName();

	    	if(itemName.equals(VG_HAMSTER_LIVES))
	    	{
	    		// A purchase grants one pack of lives.
	    		goodsExtraLives(VG_HAMSTER_LIVES_COUNT);
	    	}
	    	else if(itemName.equals(VG_UNLOCK_LEVELS))
	    	{
	    		// The event is passed to the wrapper as its enum ordinal.
	    		if(flurryEnabled)
	    			FlurryWrapper.logEvent(FlurryWrapper.FlurryEvents.EVENT_UNLOCK_ALL_LEVELS_PURCHASED.ordinal());
	    		
	    		goodsUnlockLevels();
	    	}
		}
	}
	
	private void chartboostInit() {
		// Configures the shared instance with this activity, the app id and the signature, then
		// installs it. chartboostLoadAd relies on _cb being set here.
		_cb = ChartBoost.getSharedChartBoost();
    	_cb.setContext(mInstance);
	    _cb.setAppId("YOUR_CHARTBOOST_APP_ID");
	    _cb.setAppSignature("YOUR_CHARTBOOST_APP_SIGNATURE");
		_cb.install();
	}
	
	// Native code calls this to load a ChartBoost ad	
	public static void chartboostLoadAd() {
		// Loads the interstitial on the UI thread, and only when Chartboost is enabled.
		if(mInstance.chartboostEnabled) {
			mInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_cb.loadInterstitial();
				}
			});
		}
	}
}
