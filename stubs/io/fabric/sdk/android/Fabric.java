// Stand-in for the Fabric SDK: logs which kits are started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;
import java.util.Arrays;

public class Fabric {
    public static void with(Context c, Kit... kits) { Log.d("Fabric", "with " + Arrays.toString(kits)); }
}
