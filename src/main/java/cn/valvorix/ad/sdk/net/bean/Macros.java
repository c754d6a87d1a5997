/*
 * Holds the click coordinates and position that StringUtils.replaceMacros1 writes into report
 * URLs. Every field is set independently, and nothing ties the down and up values together.
 * Coordinates are floats here, but replaceMacros1 truncates them to whole numbers.
 */
package cn.valvorix.ad.sdk.net.bean;

/**
 * 上报地址中的宏参数：点击位置（按下/抬起的屏幕坐标）和经纬度。-999 表示未知。
 */
public class Macros {
    /**
     * Coordinates start at -999, but lat and lon start at 0.0, so an unset position reaches URLs
     * as "0.0" rather than "-999".
     */
    private float down_x = -999;
    private float down_y = -999;
    private float up_x = -999;
    private float up_y = -999;
    private double lat;
    private double lon;

    public void setDown_x(float down_x) {
        this.down_x = down_x;
    }

    public void setDown_y(float down_y) {
        this.down_y = down_y;
    }

    public void setUp_x(float up_x) {
        this.up_x = up_x;
    }

    public void setUp_y(float up_y) {
        this.up_y = up_y;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public float getDown_x() {
        return down_x;
    }

    public float getDown_y() {
        return down_y;
    }

    public float getUp_x() {
        return up_x;
    }

    public float getUp_y() {
        return up_y;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
