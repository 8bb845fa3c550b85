// Stand-in for Fresco's DataSource (Fresco's image pipeline needs native code): one fetch's result or failure.
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {
    T getResult();

    Throwable getFailureCause();

    void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);
}
