// Stand-in for the Chartboost SDK, which no registry here serves: a plain stub that lets the game
// run. It shows no interstitials and logs what it is asked.
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

public class ChartBoost {
	private static final ChartBoost shared = new ChartBoost();

	public static ChartBoost getSharedChartBoost() {
		return shared;
	}

	public void setContext(Context context) {
	}

	public void setAppId(String appId) {
	}

	public void setAppSignature(String appSignature) {
	}

	public void install() {
		Log.i("ChartBoost", "install");
	}

	public void loadInterstitial() {
		Log.i("ChartBoost", "loadInterstitial");
	}
}
