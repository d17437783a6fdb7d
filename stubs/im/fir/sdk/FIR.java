// Stand-in for the fir.im beta-distribution and crash-report SDK (im.fir.sdk.FIR), which no registry serves.
// That service is not rebuilt: init records nothing and sends nothing.
package im.fir.sdk;

import android.app.Application;

public class FIR {

    public static void init(Application application) {
    }
}
