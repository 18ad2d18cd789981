// Stand-in for the AdMob SDK, which no registry here serves: a plain stub that lets the game run.
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	void onLeaveApplication(Ad ad);
	void onDismissScreen(Ad ad);
	void onPresentScreen(Ad ad);
}
