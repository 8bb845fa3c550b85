// Stand-in for Fresco's UiThreadImmediateExecutorService (Fresco's image pipeline needs native code): runs each
// task at once when handed over on the main thread, else posts it to the main looper.
package com.facebook.common.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class UiThreadImmediateExecutorService implements Executor {
    private static final UiThreadImmediateExecutorService INSTANCE = new UiThreadImmediateExecutorService();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UiThreadImmediateExecutorService getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            handler.post(command);
        }
    }
}
