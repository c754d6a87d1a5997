/*
 * Holds one download ad as it is saved in and read back from SdkContext.dbHelper: its bid fields,
 * report URL arrays, Macros, and download state. DownloadAD moves status forward through the four
 * ordered DOWNLOAD_* codes and updates expireTime, clickID, dstLink and exposured as the ad is
 * shown, clicked and downloaded. Apart from the constructors and toString, the methods are plain
 * getters and setters with no checks.
 */
package cn.valvorix.ad.sdk;

import cn.valvorix.ad.sdk.net.bean.Bid;
import cn.valvorix.ad.sdk.net.bean.Macros;
import cn.valvorix.ad.sdk.net.bean.Tracking;

import java.util.Arrays;
import java.util.List;

public class DownloadItem {

    private static final long serialVersionUID = -1543228504794147837L;

    private Long id;

    //原始bid返回参数
    //素材高
    int h;

    //广告类型 2-自有apk广告，其他-广点通
    int type;

    //素材宽
    int w;

    int stype;

    //广告图片地址
    String[] aurl;

    //广告标题
    String title;

    //广告描述
    String text;

    //点击地址
    String cUrl;

    //下载链接
    String dUrl;

    //第三方曝光地址
    String[] murl;

    //第三方点击地址
    String[] cmurl;

    //是否调用过
    boolean used;

    //该素材所对应的BID的id
    Long bid_id;


    //宏参数，用来替换上报地址中的宏
    Macros mc;

    //原始bid
    Bid bid;

    //唯一标识，用于查询
    private String onlyID;

    //当前的状态 （DOWNLOAD_STARTED ~ DOWNLOAD_INSTALLED）
    private int status;

    //服务存活时间，默认1小时后这个视为过期
    private long expireTime = System.currentTimeMillis() + DownloadAD.EXPIRE_INVERVAL;

    //点击服务器返回的clickid
    private String clickID;

    //点击服务器返回的dstlink
    private String dstLink;

    //是否已曝光
    private boolean exposured = false;

    //广告id
    String adid;

    //下载状态上报地址
    private List<Tracking> trackings;

    //应用包名
    private String packageName;

    /**
     * Keeps the field defaults: expireTime one hour from creation and exposured false.
     */
    public DownloadItem() {
    }

    /**
     * Sets every field except bid; expireTime and exposured come from the arguments and replace
     * the defaults. The macros argument is stored in mc.
     */
    public DownloadItem(Long id, int h, int type, int w, int stype, String[] aurl,
                        String title, String text, String cUrl, String dUrl,
                        String[] murl, String[] cmurl, boolean used, Long bid_id,
                        Macros macros, String onlyID, int status, long expireTime,
                        String clickID, String dstLink, boolean exposured,
                        String adid, List<Tracking> trackings, String packageName) {
        this.id = id;
        this.h = h;
        this.type = type;
        this.w = w;
        this.stype = stype;
        this.aurl = aurl;
        this.title = title;
        this.text = text;
        this.cUrl = cUrl;
        this.dUrl = dUrl;
        this.murl = murl;
        this.cmurl = cmurl;
        this.used = used;
        this.bid_id = bid_id;
        this.mc = macros;
        this.onlyID = onlyID;
        this.status = status;
        this.expireTime = expireTime;
        this.clickID = clickID;
        this.dstLink = dstLink;
        this.exposured = exposured;
        this.adid = adid;
        this.trackings = trackings;
        this.packageName = packageName;
    }

    /**
     * Sets only bid; no getter returns it, and the full constructor does not take it.
     */
    public DownloadItem(Bid bid) {
        this.bid = bid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String[] getCmurl() {
        return cmurl;
    }

    /**
     * An absolute time in epoch milliseconds, not a duration.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getClickID() {
        return clickID;
    }

    /**
     * Set by getGDTAd from the server's "clickid" and sent with the download tracking URLs.
     */
    public void setClickID(String clickID) {
        this.clickID = clickID;
    }

    public String getDstLink() {
        return dstLink;
    }

    public void setDstLink(String dstLink) {
        this.dstLink = dstLink;
    }

    /**
     * Each entry is matched against a new status by its tracking key in
     * DownloadAD.reportDownloadStatus.
     */
    public List<Tracking> getTrackings() {
        return trackings;
    }

    public void setTrackings(List<Tracking> trackings) {
        this.trackings = trackings;
    }

    /**
     * The codes rise in download order, so DownloadAD's check that a new status is greater than
     * the stored one keeps events in sequence: 2 after 1 is accepted, 1 after 2 is not.
     */
    public static final int DOWNLOAD_STARTED = 1;

    public static final int DOWNLOAD_FINISHED = 2;

    public static final int DOWNLOAD_INSTALL_STARTED = 3;

    public static final int DOWNLOAD_INSTALLED = 4;

    public int getStatus() {
        return status;
    }

    /**
     * No ordering check happens here; DownloadAD compares before calling this.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getOnlyID() {
        return onlyID;
    }

    public void setOnlyID(String onlyID) {
        this.onlyID = onlyID;
    }

    @Override
    public String toString() {
        // Arrays are printed through Arrays.toString, so their contents appear instead of array
        // identities; mc, bid and trackings use their own toString.
        return "DownloadItem{" +
                "id=" + id +
                ", h=" + h +
                ", type=" + type +
                ", w=" + w +
                ", stype=" + stype +
                ", aurl=" + Arrays.toString(aurl) +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", cUrl='" + cUrl + '\'' +
                ", dUrl='" + dUrl + '\'' +
                ", murl=" + Arrays.toString(murl) +
                ", cmurl=" + Arrays.toString(cmurl) +
                ", used=" + used +
                ", bid_id=" + bid_id +
                ", mc=" + mc +
                ", bid=" + bid +
                ", onlyID='" + onlyID + '\'' +
                ", status=" + status +
                ", expireTime=" + expireTime +
                ", clickID='" + clickID + '\'' +
                ", dstLink='" + dstLink + '\'' +
                ", exposured=" + exposured +
                ", adid='" + adid + '\'' +
                ", trackings=" + trackings +
                ", packageName=" + packageName +
                '}';
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getH() {
        return this.h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getW() {
        return this.w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getStype() {
        return this.stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public String[] getAurl() {
        return this.aurl;
    }

    public void setAurl(String[] aurl) {
        this.aurl = aurl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCUrl() {
        return this.cUrl;
    }

    public void setCUrl(String cUrl) {
        this.cUrl = cUrl;
    }

    /**
     * For items other than TYPE_PEAR_APK, getGDTAd may have rewritten the acttype value in this
     * URL before saving.
     */
    public String getDUrl() {
        return this.dUrl;
    }

    public void setDUrl(String dUrl) {
        this.dUrl = dUrl;
    }

    public boolean getUsed() {
        return this.used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public Long getBid_id() {
        return bid_id;
    }

    public void setBid_id(Long bid_id) {
        this.bid_id = bid_id;
    }

    /**
     * Returns the array itself, so changes a caller makes to it change this item too.
     */
    public String[] getMurl() {
        return this.murl;
    }

    public void setMurl(String[] murl) {
        this.murl = murl;
    }

    public Macros getMc() {
        return this.mc;
    }

    /**
     * onExposured replaces any earlier Macros here with a new one when the ad is first exposed.
     */
    public void setMc(Macros macros) {
        this.mc = macros;
    }

    public void setCmurl(String[] cmurl) {
        this.cmurl = cmurl;
    }

    /**
     * Once true and saved, DownloadAD.onExposured skips the item, so its impression is reported
     * only once.
     */
    public boolean getExposured() {
        return exposured;
    }

    public void setExposured(boolean exposured) {
        this.exposured = exposured;
    }
}
