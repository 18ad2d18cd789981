// Stand-in for the AdMob SDK, which no registry here serves: a plain stub that lets the game run.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize IAB_BANNER = new AdSize();
}
