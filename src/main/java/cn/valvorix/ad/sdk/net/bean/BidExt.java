/*
 * Holds one bid's creative fields, which Gson fills by matching JSON keys to the field names. The
 * values are not interpreted here. BidResponse.getDownloadItems copies them field by field into a
 * DownloadItem, so a new field must also be copied there to reach the item.
 */
package cn.valvorix.ad.sdk.net.bean;

import java.util.List;

/**
 * 广告素材：type 101 为广点通广告（appid/posid），2 为自有apk下载广告，其他为快果自有素材。
 */
public class BidExt {
    /**
     * Zero when the key is missing, as for every int field here. w and h default the same way.
     */
    private int type;
    private int w;
    private int h;
    private int stype;
    private String title;
    private String text;
    private String curl;
    private String durl;
    /**
     * aurl, murl and cmurl are URL arrays that stay null when the key is missing; each entry is
     * copied unchanged into the DownloadItem.
     */
    private String[] aurl;
    private String[] murl;
    private String[] cmurl;
    private String appid;
    private String posid;
    private String adid;
    private String pkg;
    /**
     * Download-status trackings, each pairing a status key with its URLs; null when the response
     * has none.
     */
    private List<Tracking> trackings;

    public int getType() {
        return type;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getStype() {
        return stype;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCurl() {
        return curl;
    }

    public String getDurl() {
        return durl;
    }

    public String[] getAurl() {
        return aurl;
    }

    public String[] getMurl() {
        return murl;
    }

    public String[] getCmurl() {
        return cmurl;
    }

    public String getAppid() {
        return appid;
    }

    public String getPosid() {
        return posid;
    }

    public String getAdid() {
        return adid;
    }

    public String getPkg() {
        return pkg;
    }

    public List<Tracking> getTrackings() {
        return trackings;
    }
}
