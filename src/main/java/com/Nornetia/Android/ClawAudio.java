/*
 * Streams 16-bit PCM produced by native code into an AudioTrack. The constructor sizes the track
 * and a reusable sample buffer, and asks for a callback every half buffer of frames on a dedicated
 * urgent-priority audio thread. Start primes the whole buffer; after that, each periodic
 * notification has native code fill one period, which is written straight to the track. Stop only
 * stops the track.
 */
package com.Nornetia.Android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.appington.ads.HostAudioTracker;

public class ClawAudio implements AudioTrack.OnPlaybackPositionUpdateListener {
	
	private int mBufferSize = 0;
	private int mChannelsNumber = 0;
	private short[] mSampleBuffer = null;
	
	AudioTrack mAudioTrack = null;
	
	private HandlerThread mAudioThread;
	private Handler mAudioHandler;
   
	
	public ClawAudio(int aSampleRate, int aChannelsNumber, int aBufSize) {
		
		Log.i(this.getClass().getName(), "ClawAudio(" + aSampleRate + ", " + aChannelsNumber + ")");
		
		mChannelsNumber = aChannelsNumber;
		
		int chCfg = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		// Any channel count other than 1 is treated as stereo.
		if (mChannelsNumber != 1)
		chCfg = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		
		int minBufSize = AudioTrack.getMinBufferSize(aSampleRate, chCfg, AudioFormat.ENCODING_PCM_16BIT);
		// aBufSize is in bytes and is raised to at least twice the platform minimum.
		minBufSize *= 2; // Double the minimum size
		if (aBufSize < minBufSize)
		aBufSize = minBufSize;
		Log.i(this.getClass().getName(), "mBufferSize=" + aBufSize);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				aSampleRate, chCfg, AudioFormat.ENCODING_PCM_16BIT, 
				aBufSize, AudioTrack.MODE_STREAM);
		
		HostAudioTracker.register(mAudioTrack);
                
		mAudioThread = new HandlerThread("audio thread", Process.THREAD_PRIORITY_URGENT_AUDIO);
		mAudioThread.start();
		mAudioHandler = new Handler(mAudioThread.getLooper());
		
		mAudioTrack.setPlaybackRate(aSampleRate);
		float maxVolume = AudioTrack.getMaxVolume();
		// Both channels are set to the platform's maximum track volume through the
		// HostAudioTracker helper.
		HostAudioTracker.android_media_AudioTrack_setStereoVolume(mAudioTrack, maxVolume, maxVolume);
		
		// Samples are 16-bit, so the byte size halves into shorts; the period in frames is half
		// this buffer's frames, e.g. 8192 bytes in stereo gives 4096 shorts and a 1024-frame
		// period.
		mSampleBuffer = new short [aBufSize / 2];
		mAudioTrack.setPositionNotificationPeriod(aBufSize / 2 / mChannelsNumber / 2);
		mAudioTrack.setPlaybackPositionUpdateListener(this, mAudioHandler);
		
		Log.i(this.getClass().getName(), "ClawAudio finished");
	}
	
	public void Start() {
		
		Log.i(this.getClass().getName(), "Start");
		mAudioTrack.play();
		int notificationPeriod = mAudioTrack.getPositionNotificationPeriod();
		// Primes two periods, the whole buffer: with a 1024-frame stereo period, native code is
		// asked for 8192 bytes and 4096 shorts are written, so the native size is in bytes.
		nativeFillAudioBuffer(mSampleBuffer, notificationPeriod * 2 * mChannelsNumber * 2);
		mAudioTrack.write(mSampleBuffer, 0, notificationPeriod * 2 * mChannelsNumber);
	}
	
	public void Stop() {
		
		Log.i(this.getClass().getName(), "Stop");
		mAudioTrack.stop();
	}
	
	public void onMarkerReached(AudioTrack track) {
	}

	public void onPeriodicNotification(AudioTrack track) {
	
		int notificationPeriod = track.getPositionNotificationPeriod();
		
		// Each notification refills and writes one period, the frames that have played since the
		// last one.
		nativeFillAudioBuffer(mSampleBuffer, notificationPeriod * mChannelsNumber * 2);
		// The write count is in shorts, half the byte count given to native code; a 1024-frame
		// stereo period gives 4096 bytes and 2048 shorts.
		track.write(mSampleBuffer, 0, notificationPeriod * mChannelsNumber);
	}

	private static native void nativeFillAudioBuffer(short[] aBuf, int aBufSize);

}
