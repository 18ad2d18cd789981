// Stand-in for the Appington ad SDK, which no registry here serves: the game's audio track is
// handed to it so ads can duck the game's sound; here it only sets the track's volume.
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
