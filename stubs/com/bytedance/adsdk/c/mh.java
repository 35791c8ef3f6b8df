// Stand-in for the ad SDK's number helper: turns an evaluator number (c.c.e.e) into a java.lang.Number.
package com.bytedance.adsdk.c;

public class mh {
    /** An Integer or Long when the value is whole (so 1+2 prints "3"), else a Double. */
    public static Object e(com.bytedance.adsdk.c.c.e.e v) {
        double d = v.value();
        if (d == (long) d) {
            if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                return (int) d;
            }
            return (long) d;
        }
        return d;
    }
}
