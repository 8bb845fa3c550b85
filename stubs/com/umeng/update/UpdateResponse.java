// Stand-in for the Umeng update SDK's check result (the SDK needs its server).
package com.umeng.update;

public class UpdateResponse {
    public String updateLog;
}
