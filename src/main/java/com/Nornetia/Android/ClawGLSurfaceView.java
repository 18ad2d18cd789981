/*
 * A GL surface that acts as its own renderer and accelerometer listener, passing each surface
 * size, each frame and each sensor reading to static native engine calls. The constructor's
 * setRenderer starts the GL thread, which then calls onSurfaceChanged once a size is known and
 * onDrawFrame for every frame, so the two native GL calls always run on that thread.
 * onSurfaceChanged is also where ClawActivity.mInitialized is set.
 */
package com.Nornetia.Android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ClawGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener {

	public ClawGLSurfaceView(Context context) {
		super(context);
		// setRenderer may be called only once and must come before the view is attached to a
		// window, which is why it sits in the constructor.
		setRenderer(this);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
		// From here on the engine may be paused and resumed.
		ClawActivity.mInitialized = true;
	}

	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * ClawActivity registers this view for the accelerometer, so values holds its three axes in
	 * the order x, y, z.
	 */
	public void onSensorChanged(SensorEvent event) {
		nativeAccelerometer(event.values[0], event.values[1], event.values[2]);
	}

	private static native void nativeResize(int width, int height);
	private static native void nativeRender();
	private static native void nativeAccelerometer(float x, float y, float z);
}
