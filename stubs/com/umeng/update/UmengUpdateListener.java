// Stand-in for the Umeng update SDK's check callback (the SDK needs its server). Status: 0 update, 1 none,
// 2 no Wi-Fi, 3 time-out.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
