// Stand-in for the Tapjoy SDK, which no registry here serves: a plain stub that lets the game run.
package com.tapjoy;

public class TJCVirtualGoods {
	public interface TapjoyDownloadListener {
		void onPurchaseInit(VGStoreItem currentItem);
		void onDownLoad(VGStoreItem downloadItem);
		void onPurchaseSuccessful(VGStoreItem purchasedItem);
	}
}
