// Stand-in for the Tapjoy SDK, which no registry here serves: a plain stub that lets the game run.
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
	void getDisplayAdResponse(View view);
	void getDisplayAdResponseFailed(String error);
}
