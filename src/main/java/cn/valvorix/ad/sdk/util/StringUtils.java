/*
 * Fills click and location placeholders in a report URL from a Macros.
 */
package cn.valvorix.ad.sdk.util;

import cn.valvorix.ad.sdk.net.bean.Macros;

public class StringUtils {

    /**
     * 替换上报地址中的宏：__DOWN_X__ __DOWN_Y__ __UP_X__ __UP_Y__（点击位置）、__LAT__ __LON__（经纬度）。
     */
    public static String replaceMacros1(String url, Macros macros) {
        // With no URL or no macros the input comes back unchanged, and the placeholders stay in
        // it.
        if (url == null || macros == null) {
            return url;
        }
        // Every occurrence is replaced. Coordinates are truncated to ints, so 123.7 becomes "123"
        // and the default -999 becomes "-999", while lat and lon keep their double form, such as
        // "0.0".
        return url.replace("__DOWN_X__", String.valueOf((int) macros.getDown_x()))
                .replace("__DOWN_Y__", String.valueOf((int) macros.getDown_y()))
                .replace("__UP_X__", String.valueOf((int) macros.getUp_x()))
                .replace("__UP_Y__", String.valueOf((int) macros.getUp_y()))
                .replace("__LAT__", String.valueOf(macros.getLat()))
                .replace("__LON__", String.valueOf(macros.getLon()));
    }
}
