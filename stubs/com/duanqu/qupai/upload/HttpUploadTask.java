// Stand-in for the Qupai SDK's upload task base (the SDK needs native code and its servers): one request, run
// once on the thread that calls run().
package com.duanqu.qupai.upload;

abstract class HttpUploadTask implements Runnable {
    @Override
    public abstract void run();
}
