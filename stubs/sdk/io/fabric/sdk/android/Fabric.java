// Stand-in for Fabric: with() starts the given kits, which need no start here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
