/*
 * A smoke run rather than a check: it has no assertions and fails only if something throws. It
 * builds Game through its lifecycle, takes the GL surface from the root layout, gives it the
 * default display's size and draws one frame.
 */
package com.Norlania.CrazyHamsterFree;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android would: Robolectric builds Game and takes it through its lifecycle,
 * then the GL surface gets its size as the GL thread would give it. Run it with
 * mvn -q test -Dtest=Start; the activity's and the engine's lines show on stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Game game = Robolectric.buildActivity(Game.class).setup().windowFocusChanged(true).get();
		ViewGroup layout = (ViewGroup) game.findViewById(android.R.id.content);
		// The content view's first child is Game's root layout, whose first child is the surface.
		// It is cast to Renderer because the surface renders itself.
		GLSurfaceView.Renderer surface = (GLSurfaceView.Renderer) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
		// The surface never reads gl, so null is passed in its place.
		surface.onSurfaceChanged(null, game.getWindowManager().getDefaultDisplay().getWidth(),
				game.getWindowManager().getDefaultDisplay().getHeight());
		surface.onDrawFrame(null);
	}
}
