// Stand-in for the Appington ad SDK, which no registry here serves: a plain stub that lets the
// game run. It keeps no tracks and only sets a track's volume.
package com.appington.ads;

import android.media.AudioTrack;

public class HostAudioTracker {
	public static void register(AudioTrack track) {
	}

	@SuppressWarnings("deprecation")
	public static void android_media_AudioTrack_setStereoVolume(AudioTrack track, float left, float right) {
		track.setStereoVolume(left, right);
	}
}
