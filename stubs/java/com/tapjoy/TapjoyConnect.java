// Stand-in for the Tapjoy SDK, which no registry here serves: a plain stub that lets the game run.
// Banners are plain views. The virtual-goods store answers unpaid: nothing is owned, so no
// download is reported, and the store completes no purchase.
package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.tapjoy.TJCVirtualGoods.TapjoyDownloadListener;

public class TapjoyConnect {
	private static TapjoyConnect instance;
	private final Context context;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setBannerAdSize(String size) {
	}

	/**
	 * Answers at once, on the calling thread, and never fails, whereas the Tapjoy SDK fetches the
	 * banner over the network.
	 */
	public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
		View banner = new View(context);
		banner.setBackgroundColor(Color.BLUE);
		notifier.getDisplayAdResponse(banner);
	}

	public void checkForVirtualGoods(TapjoyDownloadListener listener) {
	}

	public void showVirtualGoods(TapjoyDownloadListener listener) {
		Log.i("Tapjoy", "showVirtualGoods");
	}
}
