// Stand-in for the Baidu map SDK (not the real SDK): there is no key to check, so the check
// is reported as passed.
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;

public class SDKInitializer {
	public static void initialize(Context context) {
		context.sendBroadcast(new Intent("permission check ok"));
	}
}
