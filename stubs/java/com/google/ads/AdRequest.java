// Stand-in for the AdMob SDK, which no registry here serves: a plain stub that lets the game run.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
