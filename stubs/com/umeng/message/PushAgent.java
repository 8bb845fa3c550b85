// Stand-in for the Umeng push SDK: no-op, as the real SDK needs its server; no alias is ever registered.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public boolean removeAlias(String alias, String type) throws Exception {
        return true;
    }
}
