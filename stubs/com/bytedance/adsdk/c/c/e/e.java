// Stand-in for the ad SDK's number value type: a number result of the expression evaluator (e_2).
package com.bytedance.adsdk.c.c.e;

public class e {
    private final double mValue;

    public e(double value) {
        mValue = value;
    }

    public double value() {
        return mValue;
    }
}
