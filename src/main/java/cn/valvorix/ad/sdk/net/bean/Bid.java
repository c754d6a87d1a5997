/*
 * One bid as read by Gson. Only id and ext are exposed, and impid has no getter.
 */
package cn.valvorix.ad.sdk.net.bean;

public class Bid {
    private String id;
    private String impid;
    private BidExt ext;

    public String getId() {
        return id;
    }

    public BidExt getExt() {
        return ext;
    }
}
