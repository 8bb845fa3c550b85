// Stand-in for the Umeng update SDK's configuration (the SDK needs its server): no-op.
package com.umeng.update;

public class UpdateConfig {
    public static void setDebug(boolean debug) {
    }
}
