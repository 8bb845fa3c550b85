// Stand-in for the Easemob chat SDK 2.x (its server can't be had): a listener registered with EMChatManager.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
