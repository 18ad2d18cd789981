package com.Norlania.CrazyHamsterFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.tapjoy.TapjoyConnect;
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

/** Job 1, the launch, and jobs 10 to 15: ads, virtual goods and analytics. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private static final String LIVES = "Pack of 2 additional lives";
	private static final String UNLOCK = "Unlock all levels";
	private ActivityController<Game> controller;
	private Game game;
	private ViewGroup layout;

	@Before
	public void reset() throws Exception {
		Game.mVisible = false;
		Game.mCenter = false;
		Game.mLayoutParams = null;
		lastTapjoyRequest(-1);
		for (String flag : new String[] {"isTJBannerDisplayed", "isTJBannerReloaded"})
			set(flag, false);
	}

	private static void set(String field, Object value) throws Exception {
		java.lang.reflect.Field f = Game.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Game reads the real clock for its 30 s limit; this moves its last request back. */
	private static void lastTapjoyRequest(long time) throws Exception {
		set("timeSinceLastTJRequest", time);
	}

	/** Launches Game with the services that claw.off names turned off in the engine. */
	private void launch(String off) {
		if (off != null)
			System.setProperty("claw.off", off);
		try {
			controller = Robolectric.buildActivity(Game.class).setup().windowFocusChanged(true);
		} finally {
			System.clearProperty("claw.off");
		}
		game = controller.get();
		layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private View banner() {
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
		assertNotNull(Game.mSensorManager);
		assertTrue(new File(game.getFilesDir(), "asset_cache").isDirectory());
		assertFalse(Game.CH_DEBUG);
		assertNotNull(TapjoyConnect.getTapjoyConnectInstance());
		assertEquals(Arrays.asList("install"), log("ChartBoost"));
		assertEquals(Arrays.asList("session started YOUR_FLURRY_API_KEY"), log("FlurryAgent"));
		controller.pause().stop();
		assertEquals("session ended", log("FlurryAgent").get(1));
	}
}
