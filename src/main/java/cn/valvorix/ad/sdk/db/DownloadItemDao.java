/*
 * Maps DownloadItem to and from the DOWNLOAD_ITEM table. Plain values go to matching columns, and
 * booleans are stored as 0 or 1. The URL arrays, the macros and the tracking list are stored as
 * Gson JSON text and parsed back on read. readEntity finds every column by name, so column order
 * does not matter, but a missing column throws.
 */
package cn.valvorix.ad.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valvorix.ad.sdk.DownloadItem;
import cn.valvorix.ad.sdk.net.bean.Macros;
import cn.valvorix.ad.sdk.net.bean.Tracking;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * DownloadItem in the DOWNLOAD_ITEM table; arrays, macros and trackings are kept as JSON text.
 */
public class DownloadItemDao extends AbstractDao<DownloadItem, Long> {
    public static final String TABLENAME = "DOWNLOAD_ITEM";

    /**
     * Gson instances are thread-safe, so one is reused for every row.
     */
    private static final Gson GSON = new Gson();

    /**
     * Column names for building where conditions, e.g. Properties.OnlyID.eq(id).
     */
    public static class Properties {
        public static final Property Id = new Property("_id");
        public static final Property OnlyID = new Property("ONLY_ID");
        public static final Property ExpireTime = new Property("EXPIRE_TIME");
    }

    public DownloadItemDao(DaoConfig config) {
        super(config);
    }

    @Override
    public String getTablename() {
        return TABLENAME;
    }

    @Override
    protected DownloadItem readEntity(Cursor c) {
        // _id and BID_ID are checked for NULL and read as Long, so an unset key stays null instead
        // of becoming a number.
        int idIndex = c.getColumnIndexOrThrow("_id");
        int bidIndex = c.getColumnIndexOrThrow("BID_ID");
        // Arguments must follow DownloadItem's constructor order exactly; H, TYPE, W and STYPE are
        // all ints, so swapping them still compiles. A NULL JSON column parses to null.
        return new DownloadItem(c.isNull(idIndex) ? null : c.getLong(idIndex),
                c.getInt(c.getColumnIndexOrThrow("H")),
                c.getInt(c.getColumnIndexOrThrow("TYPE")),
                c.getInt(c.getColumnIndexOrThrow("W")),
                c.getInt(c.getColumnIndexOrThrow("STYPE")),
                GSON.fromJson(text(c, "AURL"), String[].class),
                text(c, "TITLE"), text(c, "TEXT"), text(c, "C_URL"), text(c, "D_URL"),
                GSON.fromJson(text(c, "MURL"), String[].class),
                GSON.fromJson(text(c, "CMURL"), String[].class),
                c.getInt(c.getColumnIndexOrThrow("USED")) != 0,
                c.isNull(bidIndex) ? null : c.getLong(bidIndex),
                GSON.fromJson(text(c, "MACROS"), Macros.class),
                text(c, "ONLY_ID"),
                c.getInt(c.getColumnIndexOrThrow("STATUS")),
                c.getLong(c.getColumnIndexOrThrow("EXPIRE_TIME")),
                text(c, "CLICK_ID"), text(c, "DST_LINK"),
                c.getInt(c.getColumnIndexOrThrow("EXPOSURED")) != 0,
                text(c, "ADID"),
                GSON.<List<Tracking>>fromJson(text(c, "TRACKINGS"), new TypeToken<List<Tracking>>() {
                }.getType()),
                text(c, "PACKAGENAME"));
    }

    /**
     * getColumnIndexOrThrow turns a missing column into an IllegalArgumentException instead of a
     * -1 index.
     */
    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    @Override
    protected void bindValues(ContentValues v, DownloadItem e) {
        // A null id stores NULL, so SQLite assigns the row id, which updateKeyAfterInsert then
        // writes back.
        v.put("_id", e.getId());
        v.put("H", e.getH());
        v.put("TYPE", e.getType());
        v.put("W", e.getW());
        v.put("STYPE", e.getStype());
        // A null array becomes the text null, which fromJson reads back as null.
        v.put("AURL", GSON.toJson(e.getAurl()));
        v.put("TITLE", e.getTitle());
        v.put("TEXT", e.getText());
        v.put("C_URL", e.getCUrl());
        v.put("D_URL", e.getDUrl());
        v.put("MURL", GSON.toJson(e.getMurl()));
        v.put("CMURL", GSON.toJson(e.getCmurl()));
        // Stored as 1 or 0; readEntity treats any non-zero value as true.
        v.put("USED", e.getUsed() ? 1 : 0);
        v.put("BID_ID", e.getBid_id());
        v.put("MACROS", GSON.toJson(e.getMc()));
        v.put("ONLY_ID", e.getOnlyID());
        v.put("STATUS", e.getStatus());
        v.put("EXPIRE_TIME", e.getExpireTime());
        v.put("CLICK_ID", e.getClickID());
        v.put("DST_LINK", e.getDstLink());
        v.put("EXPOSURED", e.getExposured() ? 1 : 0);
        v.put("ADID", e.getAdid());
        v.put("TRACKINGS", GSON.toJson(e.getTrackings()));
        v.put("PACKAGENAME", e.getPackageName());
    }

    @Override
    protected void updateKeyAfterInsert(DownloadItem entity, long rowId) {
        // rowId is the id SQLite gave to the inserted or replacing row.
        entity.setId(rowId);
    }
}
