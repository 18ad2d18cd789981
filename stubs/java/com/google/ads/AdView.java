// Stand-in for the AdMob SDK, which no registry here serves: a plain stub that lets the game run.
// The banner is an empty view; loading makes it ready at once.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener listener;
	private boolean ready = false;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		ready = true;
		if (listener != null)
			listener.onReceiveAd(this);
	}

	public boolean isReady() {
		return ready;
	}

	public void stopLoading() {
	}
}
