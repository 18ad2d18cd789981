// Stand-in for the Tapjoy SDK, which no registry here serves: a plain stub that lets the game run.
package com.tapjoy;

public class TapjoyDisplayAdSize {
	public static final String TJC_AD_BANNERSIZE_320X50 = "320x50";
}
