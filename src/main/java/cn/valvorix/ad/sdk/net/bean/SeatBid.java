/*
 * Groups bids. getBid returns the list Gson filled, which is null when the key is missing.
 */
package cn.valvorix.ad.sdk.net.bean;

import java.util.List;

public class SeatBid {
    private List<Bid> bid;

    public List<Bid> getBid() {
        return bid;
    }
}
