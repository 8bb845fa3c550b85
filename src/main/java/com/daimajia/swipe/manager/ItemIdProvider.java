/*
 * Maps a list position to an integer item id through one method.
 */
package com.daimajia.swipe.manager;

public interface ItemIdProvider {
   int getItemId(int position);
}
