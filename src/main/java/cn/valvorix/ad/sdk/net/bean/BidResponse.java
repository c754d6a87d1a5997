/*
 * Root of the ad server's answer as read by Gson. getDownloadItems flattens the seatbid and bid
 * nesting into download items.
 */
package cn.valvorix.ad.sdk.net.bean;

import cn.valvorix.ad.sdk.DownloadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 广告服务器的应答（OpenRTB 风格）：seatbid → bid → ext。
 */
public class BidResponse {
    private String id;
    private List<SeatBid> seatbid;

    public List<SeatBid> getSeatbid() {
        return seatbid;
    }

    /**
     * 下载类广告：每个带 ext 的 bid 生成一个 DownloadItem，onlyID 为新生成的唯一标识。
     */
    public List<DownloadItem> getDownloadItems() {
        // Never returns null. A missing seatbid gives an empty list.
        List<DownloadItem> items = new ArrayList<DownloadItem>();
        if (seatbid == null) {
            return items;
        }
        for (SeatBid seat : seatbid) {
            // A seat without bids and a bid without ext are both skipped. For example, two seats
            // with 3 and 1 bids, one of them lacking ext, give 3 items.
            if (seat.getBid() == null) {
                continue;
            }
            for (Bid bid : seat.getBid()) {
                BidExt ext = bid.getExt();
                if (ext == null) {
                    continue;
                }
                DownloadItem item = new DownloadItem(bid);
                item.setType(ext.getType());
                item.setW(ext.getW());
                item.setH(ext.getH());
                item.setStype(ext.getStype());
                item.setAurl(ext.getAurl());
                item.setTitle(ext.getTitle());
                item.setText(ext.getText());
                item.setCUrl(ext.getCurl());
                item.setDUrl(ext.getDurl());
                item.setMurl(ext.getMurl());
                item.setCmurl(ext.getCmurl());
                item.setAdid(ext.getAdid());
                item.setTrackings(ext.getTrackings());
                item.setPackageName(ext.getPkg());
                // Every item gets a new Macros, with coordinates at -999 and lat and lon at 0,
                // until a click fills them in.
                item.setMc(new Macros());
                // A random UUID, so parsing the same bid twice gives two items with different
                // onlyID values.
                item.setOnlyID(UUID.randomUUID().toString());
                items.add(item);
            }
        }
        return items;
    }
}
