// Stand-in for AndroidSwipeLayout (daimajia; not served by Maven): its attribute enums.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
