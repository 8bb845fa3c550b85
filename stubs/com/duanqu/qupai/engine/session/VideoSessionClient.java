// Stand-in for the Qupai recorder SDK's session client (the SDK needs native camera and ffmpeg code): only the
// in-tree Dagger factory provides it.
package com.duanqu.qupai.engine.session;

public class VideoSessionClient {
}
