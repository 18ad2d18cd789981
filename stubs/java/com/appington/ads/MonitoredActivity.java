// Stand-in for the Appington ad SDK, which no registry here serves: the activity base class the
// SDK watches; here a plain Activity.
package com.appington.ads;

import android.app.Activity;

public class MonitoredActivity extends Activity {
}
