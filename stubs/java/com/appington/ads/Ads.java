// Stand-in for the Appington ad SDK, which no registry here serves: a plain stub that lets the
// game run. It shows no ads.
package com.appington.ads;

import android.app.Activity;

public class Ads {
	public static void init(Activity activity) {
	}
}
