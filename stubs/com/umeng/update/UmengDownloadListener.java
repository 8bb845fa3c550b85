// Stand-in for the Umeng update SDK's download callback (the SDK needs its server); never called.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
