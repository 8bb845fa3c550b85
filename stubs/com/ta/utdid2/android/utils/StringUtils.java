// Stand-in for the UTDID library's StringUtils (shipped inside the Alipay and Umeng jars, not to be had alone).
package com.ta.utdid2.android.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
