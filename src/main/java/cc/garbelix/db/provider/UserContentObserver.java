/*
 * Content observer bound to the given handler; it only stores the context and handler and
 * overrides no callback, so it keeps the default ContentObserver behaviour.
 */
package cc.garbelix.db.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class UserContentObserver extends ContentObserver {

    private static String TAG = UserContentObserver.class.getSimpleName();

    private Context context;
    private Handler handler;

    public UserContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

}
