/*
 * Converts an NMEA ddmm.mmmm coordinate string to decimal degrees, returning -1 for an empty or
 * unparseable string.
 */
package com.qx.wz.common.util;

import android.text.TextUtils;

public class NmeaLocationConversion {

    public static double nmeaToDot(String nmeaStr) {
        double ret = -1;
        if(TextUtils.isEmpty(nmeaStr)) {
            return ret;
        }
        double d = 0;

        boolean isError = false;
        try {
            d = Double.parseDouble(nmeaStr);
        } catch (Exception e) {
            isError = true;
        }
        if(isError) {
            //-1
            return ret;
        }
        // ddmm.mmmm 格式：整数度 + 分/60
        int degrees = (int) d / 100;
        // (int) d / 100 above is integer division of the whole part: 3114.5 gives 31 degrees and
        // 14.5 minutes, returned as 31 + 14.5/60 ≈ 31.2417.
        double fen = d - ((int) (d / 100)) * 100;
        fen = fen /60;
        ret = degrees + fen;
        return ret;
    }
}
