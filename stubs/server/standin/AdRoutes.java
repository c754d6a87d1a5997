/*
 * Stand-in server: the ad SDK's server (cn.valvorix.ad.sdk; part of StandInServer).
 * Data: stubs/server/data/ad.json. POST /api/GetAd.ashx {"pid":...} answers the bids stored under
 * "ad:<pid>", else "ad:default" (any ad id is served); an id stored with no seats (no ad) is
 * answered without "seatbid", the SDK's no-fill. The tracking URLs in the bids (impression
 * /ad/imp, click /ad/clk, download status /ad/track, landing page /ad/landing, download link /ad/dl)
 * are recorded in {@link #hits} with their parameters, so a run can check what was reported. The
 * download link of an ad (adid) is made from its stored bid: a click id and the link of its
 * package's apk (none for an adid with no bid).
 * /ad/img/* answers a small PNG.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdRoutes {

    /** Bid requests and tracking hits, in order of arrival. */
    public static final List<StandInServer.Request> hits = new CopyOnWriteArrayList<>();

    public static void register(final StandInServer s) {
        s.route("/api/GetAd.ashx", req -> {
            hits.add(req);
            String pid = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject().get("pid").getAsString();
            JsonObject bids = (s.store.containsKey("ad:" + pid) ? s.store.get("ad:" + pid) : s.store.get("ad:default")).getAsJsonObject().deepCopy();
            // no fill: the answer carries no seatbid, as the SDK reads it
            if (bids.getAsJsonArray("seatbid").isEmpty()) {
                bids.remove("seatbid");
            }
            return bids;
        });
        for (String path : new String[]{"/ad/imp", "/ad/clk", "/ad/track", "/ad/landing"}) {
            s.route(path, req -> {
                hits.add(req);
                return "{\"code\":0}";
            });
        }
        s.route("/ad/dl", req -> {
            hits.add(req);
            String adid = req.param("adid", "");
            JsonObject answer = new JsonObject();
            for (Map.Entry<String, JsonElement> e : new TreeMap<>(s.store).entrySet()) {
                JsonArray seats = e.getKey().startsWith("ad:") ? e.getValue().getAsJsonObject().getAsJsonArray("seatbid") : new JsonArray();
                for (JsonElement seat : seats) {
                    for (JsonElement bid : seat.getAsJsonObject().getAsJsonArray("bid")) {
                        JsonObject ext = bid.getAsJsonObject().getAsJsonObject("ext");
                        if (!answer.has("data") && ext.get("adid").getAsString().equals(adid) && ext.has("pkg")) {
                            JsonObject data = new JsonObject();
                            data.addProperty("clickid", "ck-" + adid);
                            data.addProperty("dstlink", StandInServer.BASE + "/ad/apk/" + ext.get("pkg").getAsString() + ".apk");
                            answer.add("data", data);
                        }
                    }
                }
            }
            answer.addProperty("ret", answer.has("data") ? 0 : 1);
            return answer;
        });
        for (String id : new String[]{"1001", "2001"}) {
            s.route("/ad/img/" + id + ".png", req -> png());
        }
    }

    /** The requests that reached path. */
    public static List<StandInServer.Request> hits(String path) {
        List<StandInServer.Request> list = new ArrayList<>();
        for (StandInServer.Request r : hits) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * Every image path answers this same generated 64×32 solid-colour PNG, so no ad shows artwork
     * of its own.
     */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF6600));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
