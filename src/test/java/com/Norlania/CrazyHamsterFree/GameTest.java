/*
 * Robolectric tests that launch Game and drive it through the static entry points the engine calls
 * and the callbacks that Tapjoy and AdMob invoke. They check the view tree, the layout params and
 * the lines that the SDK classes and the engine write to ShadowLog under their tags. Game keeps
 * its ad state in static fields that survive from one test to the next, so reset clears them
 * before each test and reaches the private ones by reflection. Each test calls launch first,
 * optionally with services turned off, and then compares the logged messages in order.
 */
package com.Norlania.CrazyHamsterFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.Nornetia.Android.ClawGLSurfaceView;
import com.tapjoy.VGStoreItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The launch, ads, virtual goods and analytics, as the engine and the SDKs call them. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * These must match Game's item names exactly, or a purchase grants nothing. Lives come at two
	 * per pack owned: 1 owned gives goodsExtraLives 2 and 3 give 6.
	 */
	private static final String LIVES = "Pack of 2 additional lives";
	private static final String UNLOCK = "Unlock all levels";
	private ActivityController<Game> controller;
	private Game game;
	/**
	 * Game's root layout. Child 0 is the GL surface, child 1 is the AdMob view, and a third child
	 * is the Tapjoy banner while one is shown.
	 */
	private ViewGroup layout;

	@Before
	public void reset() throws Exception {
		Game.mVisible = false;
		Game.mCenter = false;
		Game.mLayoutParams = null;
		// A time long past, so that the first show in each test is not held back by the 30 s
		// limit.
		lastTapjoyRequest(-1);
		set("isTJBannerDisplayed", false);
		set("isTJBannerReloaded", false);
	}

	/**
	 * Static fields only, since the target passed is null. If Game renames a field,
	 * getDeclaredField throws and every test fails in reset.
	 */
	private static void set(String field, Object value) throws Exception {
		java.lang.reflect.Field f = Game.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Game reads the real clock for its 30 s limit; this moves its last request back. */
	private static void lastTapjoyRequest(long time) throws Exception {
		set("lastTJRequestTime", time);
	}

	/** Launches Game with the services that claw.off names turned off in the engine. */
	private void launch(String off) {
		// The property is read only while setup() runs, and finally clears it even if launch
		// throws, so it cannot leak into the next test.
		if (off != null)
			System.setProperty("claw.off", off);
		try {
			// setup() goes through create, start and resume. The focus event comes last because
			// Game only resumes the engine and registers the sensor once it has focus.
			controller = Robolectric.buildActivity(Game.class).setup().windowFocusChanged(true);
		} finally {
			System.clearProperty("claw.off");
		}
		game = controller.get();
		layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static List<String> log(String tag) {
		// Only the message text is kept, in order, for everything logged since the last
		// ShadowLog.clear.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private View banner() {
		// This is the Tapjoy banner while three children exist. When the banner has been removed
		// it is whatever view is last.
		return layout.getChildAt(layout.getChildCount() - 1);
	}

	@Test
	public void launchSetsUpTheGame() {
		launch(null);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue(layout.getChildAt(0) instanceof ClawGLSurfaceView);
		assertSame(Game.mAdView, layout.getChildAt(1));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(new File(game.getFilesDir(), "asset_cache").isDirectory());
		assertEquals(Arrays.asList("install"), log("ChartBoost"));
		assertEquals(Arrays.asList("session started YOUR_FLURRY_API_KEY"), log("FlurryAgent"));
		// Stopping ends the Flurry session, so its end line is the second one, after the start
		// line.
		controller.pause().stop();
		assertEquals("session ended", log("FlurryAgent").get(1));
	}

	@Test
	public void adMobBannerShowsHidesAndAligns() {
		launch(null);
		// The ad is not ready until SetVisible loads it. The AdView here becomes ready as soon as
		// loadAd is called.
		assertFalse(Game.IsReady());
		Game.adSetDisplayResolution(480, 800);
		Game.AdAlignTopLeft();
		Game.SetVisible(true);
		assertTrue(Game.IsReady());
		assertEquals(View.VISIBLE, Game.mAdView.getVisibility());
		Game.Align(true);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) Game.mAdView.getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL));
		Game.SetVisible(false);
		assertEquals(View.INVISIBLE, Game.mAdView.getVisibility());
		// A null animation is passed, so the listener has to cope without one.
		game.onAnimationEnd(null);
		assertEquals(View.VISIBLE, Game.mAdView.getVisibility());
	}

	@Test
	public void bannersArePlacedForTheDisplay() {
		launch(null);
		Game.adSetDisplayResolution(480, 800);
		Game.AdAlignTopLeft();
		Game.SetVisible(true);
		Game.AdAlignMiddleRight();
		// The AdMob view and the Tapjoy banner receive the same params: for a 480 by 800
		// resolution aligned middle right, they sit 400 down and 80 in, at 480 by 75.
		for (View view : new View[] {Game.mAdView, banner()}) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			assertEquals(400, params.topMargin);
			assertEquals(80, params.leftMargin);
			assertEquals(480, params.width);
			assertEquals(75, params.height);
		}
		Game.AdAlignTopCenter();
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner().getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL));
		Game.AdAlignTopLeft();
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) Game.mAdView.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
	}

	@Test
	public void placementChangesNothingWithEveryAdServiceOff() {
		launch("admob,tapjoy");
		Game.adSetDisplayResolution(480, 800);
		Game.AdAlignTopLeft();
		Game.AdAlignTopCenter();
		Game.AdAlignMiddleRight();
		// With both services off the align calls return before building params, so the null that
		// reset set stays.
		assertNull(Game.mLayoutParams);
	}

	@Test
	public void tapjoyBannerShowsWhileAdsAreVisible() {
		launch(null);
		Game.AdAlignTopLeft();
		Game.SetVisible(true);
		assertEquals(3, layout.getChildCount());
		assertEquals(View.VISIBLE, banner().getVisibility());
		Game.SetVisible(false);
		// Hiding removes the banner from the layout rather than making it invisible, so the child
		// count drops back to 2.
		assertEquals(2, layout.getChildCount());
	}

	@Test
	public void tapjoyIsAskedAtMostEvery30Seconds() {
		launch(null);
		Game.AdAlignTopLeft();
		Game.SetVisible(true);
		View first = banner();
		Game.Reload();
		// TapjoyConnect here builds a new View for every request, so getting the same view back
		// proves that Reload within 30 s made no second request.
		assertSame(first, banner());
		assertEquals(3, layout.getChildCount());
	}

	@Test
	public void failedTapjoyResponseHidesTheBannerAndAsksAgainIn10Seconds() throws Exception {
		launch(null);
		Game.AdAlignTopLeft();
		Game.SetVisible(true);
		// A failure removes the banner and schedules another request on the main looper 10 s
		// later. At 9 s the count is still 2, and at 10 s the banner is back.
		game.getDisplayAdResponseFailed("no ad");
		assertEquals(2, layout.getChildCount());
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(2, layout.getChildCount());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(3, layout.getChildCount());
	}

	@Test
	public void withoutAdMobAShowAgainReplacesTheTapjoyBanner() throws Exception {
		launch("admob");
		Game.AdAlignTopLeft();
		Game.SetVisible(true);
		View first = banner();
		// Moving the last request back 30 s lets the second show ask again.
		lastTapjoyRequest(System.currentTimeMillis() - 30000);
		Game.SetVisible(true);
		// With AdMob off, only the GL surface is left while the old banner is replaced. The new
		// banner arrives 1.5 s later and is a different view.
		assertEquals(1, layout.getChildCount());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(2, layout.getChildCount());
		assertNotSame(first, banner());
	}

	@Test
	public void purchasesGrantLivesAndUnlockLevels() {
		launch(null);
		ShadowLog.clear();
		Game.TapjoyShowVirtualGoods();
		assertEquals(Arrays.asList("showVirtualGoods"), log("Tapjoy"));
		VGStoreItem unlock = new VGStoreItem(UNLOCK, 1);
		// Init comes before success, as in a real purchase. Unlocking also logs a Flurry event,
		// while lives log none.
		game.onPurchaseInit(unlock);
		game.onPurchaseSuccessful(unlock);
		VGStoreItem lives = new VGStoreItem(LIVES, 1);
		game.onPurchaseInit(lives);
		game.onPurchaseSuccessful(lives);
		assertEquals(Arrays.asList("goodsUnlockLevels", "goodsExtraLives 2"), log("ClawApp"));
		assertEquals(Arrays.asList("event Unlock all levels purchased"), log("FlurryAgent"));
	}

	@Test
	public void downloadsGrantOnlyKnownItemsNotYetGranted() {
		launch(null);
		ShadowLog.clear();
		game.onPurchaseSuccessful(new VGStoreItem(LIVES, 1));
		game.onDownLoad(new VGStoreItem(LIVES, 3));
		game.onPurchaseInit(new VGStoreItem(LIVES, 3));
		game.onDownLoad(new VGStoreItem(LIVES, 3));
		game.onDownLoad(new VGStoreItem("Golden wheel", 1));
		game.onPurchaseSuccessful(new VGStoreItem("Golden wheel", 1));
		// Of the seven calls only two reach the engine, granting 2 and then 6 lives. The unknown
		// Golden wheel grants nothing, whether downloaded or bought.
		assertEquals(Arrays.asList("goodsExtraLives 2", "goodsExtraLives 6"), log("ClawApp"));
	}

	@Test
	public void chartboostLoadsAnInterstitial() {
		launch(null);
		ShadowLog.clear();
		Game.chartboostLoadAd();
		assertEquals(Arrays.asList("loadInterstitial"), log("ChartBoost"));
	}

	@Test
	public void flurryWrapperLogsEachEvent() {
		launch(null);
		ShadowLog.clear();
		FlurryWrapper.logLanguageSelection("en");
		FlurryWrapper.logSoundSelection(true);
		FlurryWrapper.logLevelStart(3, 2);
		FlurryWrapper.logGameOver(3, 1200);
		FlurryWrapper.logEvent(FlurryWrapper.FlurryEvents.EVENT_TAPJOY_OFFERWALL_VISITED.ordinal());
		FlurryWrapper.logEvent(FlurryWrapper.FlurryEvents.EVENT_ADFREE_MAIN_MENU_SELECTED.ordinal());
		// The FlurryAgent class here prints parameters sorted by key through a TreeMap, so "level"
		// always comes before "lives" or "score".
		assertEquals(Arrays.asList("event Language selected {name=en}",
				"event Startup sound selection {option=enabled}",
				"event Level started {level=3, lives=2}",
				"event Game over {level=3, score=1200}",
				"event Tapjoy Offerwall visited",
				"event Ad-Free button selected {from=Main Menu}"), log("FlurryAgent"));
	}

	@Test
	public void sameLanguageIsLoggedOnce() {
		launch(null);
		ShadowLog.clear();
		// Repeating the current language logs nothing, while a change of language is logged.
		FlurryWrapper.logLanguageSelection("en");
		FlurryWrapper.logLanguageSelection("en");
		FlurryWrapper.logLanguageSelection("de");
		assertEquals(Arrays.asList("event Language selected {name=en}", "event Language selected {name=de}"), log("FlurryAgent"));
	}

	@Test
	public void eventIdsMapToTheirPlainEvents() {
		launch(null);
		ShadowLog.clear();
		// The engine passes ordinals, so the enum order must match the engine's event ids.
		// EVENT_LEVEL_STARTED sent through logEvent logs nothing; only logLevelStart logs it.
		FlurryWrapper.logEvent(FlurryWrapper.FlurryEvents.EVENT_ADFREE_UPSALE_SELECTED.ordinal());
		FlurryWrapper.logEvent(FlurryWrapper.FlurryEvents.EVENT_LEVEL_STARTED.ordinal());
		assertEquals(Arrays.asList("event Ad-Free button selected {from=Upsale Screen}"), log("FlurryAgent"));
	}
}
