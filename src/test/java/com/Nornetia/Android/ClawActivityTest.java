/*
 * Robolectric tests of ClawActivity's static entry points, the GL surface, the asset cache and
 * ClawAudio, calling them as the engine would. Native calls write their name and arguments under
 * the ClawApp tag, and engine() reads those lines back. launch resets the static flags that
 * survive between tests, starts Game with focus, and clears the log, so only lines from a test's
 * own body are compared.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.KeyEvent;

import com.Norlania.CrazyHamsterFree.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The engine's Android layer, called as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class ClawActivityTest {
	private ActivityController<Game> controller;
	private Game game;
	private ClawGLSurfaceView surface;

	@Before
	public void launch() {
		// Reset so that each test starts with the engine uninitialised and the accelerometer off.
		// Without this, earlier tests would leave pause and resume enabled.
		ClawActivity.mInitialized = false;
		ClawActivity.mAccelerometerEnabled = false;
		controller = Robolectric.buildActivity(Game.class).setup().windowFocusChanged(true);
		game = controller.get();
		surface = (ClawGLSurfaceView) ClawActivity.mLayout.getChildAt(0);
		ShadowLog.clear();
	}

	private static List<String> engine() {
		return ShadowLog.getLogsForTag("ClawApp").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private File cached() {
		// Copies land under asset_cache in the files dir, which launch creates.
		return new File(game.getFilesDir(), "asset_cache/level1.dat");
	}

	@Test
	public void surfaceHandsSizeAndFramesToTheEngine() {
		surface.onSurfaceChanged(null, 800, 480);
		surface.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeResize 800 480", "nativeRender"), engine());
		// Only onSurfaceChanged sets the flag; drawing does not need it.
		assertTrue(ClawActivity.mInitialized);
	}

	@Test
	public void engineIsPausedAndResumedAroundFocus() {
		surface.onSurfaceChanged(null, 800, 480);
		ShadowLog.clear();
		// Four lifecycle events give three engine lines, two pauses and one resume, and the wake
		// lock is released and taken again along the way.
		controller.windowFocusChanged(false).pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume().windowFocusChanged(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(Arrays.asList("nativePause", "nativePause", "nativeResume"), engine());
	}

	@Test
	public void noEnginePauseOrResumeBeforeItIsInitialised() {
		// No surface size was given, so mInitialized stays false and none of these events reach
		// the engine.
		controller.windowFocusChanged(false).pause().resume().windowFocusChanged(true);
		assertEquals(Arrays.asList(), engine());
	}

	@Test
	public void keysGoToTheEngine() {
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// The first number is 1 for a press and 0 for a release, not the KeyEvent action code,
		// which is 0 for down. 29 is KEYCODE_A. Both events report that they were consumed.
		assertEquals(Arrays.asList("nativeKeyEvent 1 29", "nativeKeyEvent 0 29"), engine());
	}

	@Test
	public void volumeKeysStayWithTheFramework() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Volume keys are passed on, so the engine hears nothing and the framework still changes
		// the volume.
		assertEquals(Arrays.asList(), engine());
	}

	@Test
	public void accelerometerReadingsReachTheEngine() {
		ShadowSensorManager sensors = shadowOf(ClawActivity.mSensorManager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		ClawActivity.EnableAccelerometer();
		assertTrue(sensors.hasListener(surface, accelerometer));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
		// The readings arrive as floats, so 1, 2 and 3 are logged as 1.0 2.0 3.0.
		assertEquals(Arrays.asList("nativeAccelerometer 1.0 2.0 3.0"), engine());
		ClawActivity.DisableAccelerometer();
		// Disabling unregisters the surface from every sensor, not just the accelerometer.
		assertFalse(sensors.hasListener(surface));
	}

	@Test
	public void pauseUnregistersTheAccelerometerAndFocusRegistersItAgain() {
		ShadowSensorManager sensors = shadowOf(ClawActivity.mSensorManager);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ClawActivity.EnableAccelerometer();
		controller.pause();
		assertFalse(sensors.hasListener(surface));
		controller.resume().windowFocusChanged(true);
		// mAccelerometerEnabled is still set, so regaining focus registers the listener again
		// without another EnableAccelerometer.
		assertTrue(sensors.hasListener(surface));
	}

	@Test
	public void assetIsCopiedIntoTheCache() throws Exception {
		// level1.dat is a test asset containing "level data" and a newline; the copy succeeds and
		// returns true.
		assertTrue(ClawActivity.CacheAssetFile("level1.dat"));
		assertEquals("level data\n", new String(Files.readAllBytes(cached().toPath())));
	}

	@Test
	public void cacheKeepsNewerCopiesAndRefreshesOthers() throws Exception {
		// An asset that does not exist returns false.
		assertFalse(ClawActivity.CacheAssetFile("missing.dat"));
		cached().getParentFile().mkdirs();
		Files.write(cached().toPath(), "old".getBytes());
		// A copy 10 s newer than the package is kept. One stamped exactly at the package time is
		// not newer, so it is rewritten.
		cached().setLastModified(ClawActivity.mPackageTimeStamp + 10000);
		assertTrue(ClawActivity.CacheAssetFile("level1.dat"));
		assertEquals("old", new String(Files.readAllBytes(cached().toPath())));
		cached().setLastModified(ClawActivity.mPackageTimeStamp);
		assertTrue(ClawActivity.CacheAssetFile("level1.dat"));
		assertEquals("level data\n", new String(Files.readAllBytes(cached().toPath())));
	}

	@Test
	public void browserOpensTheUrl() {
		// Opening returns true and starts a VIEW intent for the URL.
		assertTrue(ClawActivity.OpenWebBrowser("http://example.com/"));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/"), intent.getData());
	}

	@Test
	public void orientationFollowsTheEngine() {
		// 1 asks for portrait and 2 for landscape; any other value leaves the orientation as it
		// was.
		ClawActivity.SetOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		ClawActivity.SetOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
	}

	@Test
	public void otherOrientationsAreIgnored() {
		ClawActivity.SetOrientation(1);
		ClawActivity.SetOrientation(3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
	}

	@Test
	public void audioStreamPlaysUntilStopped() {
		// These arguments match the track built by hand below: 22050 Hz, stereo and 8192 bytes.
		ClawAudio audio = new ClawAudio(22050, 2, 8192);
		assertEquals(AudioTrack.STATE_INITIALIZED, audio.mAudioTrack.getState());
		audio.Start();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, audio.mAudioTrack.getPlayState());
		// Start fills the buffer once before playback begins.
		assertEquals(1, engine().stream().filter(l -> l.startsWith("nativeFillAudioBuffer")).count());
		audio.Stop();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, audio.mAudioTrack.getPlayState());
	}

	@Test
	public void eachNotificationWritesOnePeriod() {
		ClawAudio audio = new ClawAudio(22050, 2, 8192);
		int[] written = new int[1];
		// Robolectric's track keeps no period; this one reports a device's, 1024 frames.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 8192, AudioTrack.MODE_STREAM) {
			@Override public int getPositionNotificationPeriod() { return 1024; }
			@Override public int write(short[] data, int offset, int size) { return written[0] = size; }
		};
		audio.onPeriodicNotification(track);
		// 1024 frames times 2 channels gives 2048 shorts written, and the engine is asked for 4096
		// bytes, two per 16-bit sample.
		assertEquals(2048, written[0]);
		assertTrue(engine().contains("nativeFillAudioBuffer 4096"));
	}
}
