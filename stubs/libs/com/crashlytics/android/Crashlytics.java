// Stand-in for Crashlytics (not served): the crash reporting kit; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
