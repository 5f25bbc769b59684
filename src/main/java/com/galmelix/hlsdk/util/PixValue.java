/*
 * Single-constant enum; valueOf applies applyDimension with the system display metrics and rounds,
 * so 10 dp at density 2.0 gives 20 px.
 */
package com.galmelix.hlsdk.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 尺寸换算：PixValue.dip.valueOf(dp) 得到像素
 */
public enum PixValue {
    dip(TypedValue.COMPLEX_UNIT_DIP);

    private final int mUnit;

    PixValue(int unit) {
        mUnit = unit;
    }

    public int valueOf(float value) {
        return Math.round(TypedValue.applyDimension(mUnit, value, Resources.getSystem().getDisplayMetrics()));
    }
}
