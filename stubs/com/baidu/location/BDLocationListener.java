// Stand-in for the Baidu location SDK's callback (the SDK needs a native library and a remote service).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
