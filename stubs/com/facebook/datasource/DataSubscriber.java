// Stand-in for Fresco's DataSubscriber (Fresco's image pipeline needs native code).
package com.facebook.datasource;

public interface DataSubscriber<T> {
    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);
}
