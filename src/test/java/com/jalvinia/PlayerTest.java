/*
 * Drives the video player screen through Robolectric the way a user would. Each test starts the
 * app through AppRun and usually opens video 112 from the home feed's video grid. It then clicks
 * views and checks the player's views, started intents, dialogs and toasts, plus the state held by
 * PlayerRoutes, TeamRoutes and StandInServer. A @Before step clears the static play-history DAO so
 * each test's new application gets its own. Private helpers share the fiddly steps: laying out
 * lists so their rows exist, walking the view tree for the VideoView, and reading the comment
 * adapter's list by reflection.
 */
package com.jalvinia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.activity.DownloadActivity;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.MainActivity;
import com.jalvinia.activity.TeamDetailUserActivity;
import com.jalvinia.activity.WebViewActivity;
import com.jalvinia.adapter.CommentListAdapter;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.db.HisDaoImpl;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.mediaplayer.DownloadPlayerActivity;
import com.jalvinia.mediaplayer.VideoPlayerActivity;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.view.VideoCommentPager;
import com.jalvinia.weight.XListView;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import standin.PlayerRoutes;
import standin.StandInServer;
import standin.TeamRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric shadows activities, dialogs, toasts and the connectivity service, so shadowOf can
 * read started intents, video paths and network state on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Runs before every test, so the first HisDaoImpl.getInstance call in a test builds the DAO
     * against that test's application.
     */
    @Before
    public void freshHistory() throws Exception {
        // the play history DAO keeps the first Context of the process; each test has a new application
        Field f = HisDaoImpl.class.getDeclaredField("cacheDaoImpl");
        // setAccessible lets the test write the field even if it is not public.
        f.setAccessible(true);
        // The null target is allowed because the field is static; the null value forces the next
        // getInstance to create a new DAO.
        f.set(null, null);
    }

    /** Job 1: a feed row opens the player; on mobile data it asks first, then plays; history keeps the video. */
    @Test
    public void playAsksOnMobileDataAndRecordsHistory() throws Exception {
        // Opened signed out on the default network, which is not wifi, so the player prompts
        // before playing.
        VideoPlayerActivity p = openFromHome(false);
        assertEquals("新舞教学112", ((TextView) p.findViewById(R.id.video_title)).getText().toString());
        // The prompt is the newest dialog, and the null video path proves nothing plays until it
        // is answered.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("流量提示", ask.getTitleView().getText().toString());
        assertNull(shadowOf(videoView(p)).getVideoPath());
        // Confirming starts the SD stream, so the path ends with the _sd file name.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shadowOf(videoView(p)).getVideoPath().endsWith("name=video112_sd.mp4"));
        // The test expects get(0) to be the video just played; history is read newest first.
        BaseVideoBean seen = HisDaoImpl.getInstance(p).queryAllVideoInfo().get(0);
        assertEquals("112", seen.getId());
        assertEquals("新舞教学112", seen.getTitle());

        // on wifi a `?id=` link plays the HD stream at once
        wifi();
        // This intent carries the id in a URI query instead of a videoId extra, with p as the
        // context.
        Intent link = new Intent(p, VideoPlayerActivity.class).setData(Uri.parse("jalvinia://video?id=101"));
        // setup drives the activity through create, start and resume before its views are read.
        VideoPlayerActivity linked = Robolectric.buildActivity(VideoPlayerActivity.class, link).setup().get();
        AppRun.settle();
        assertTrue(shadowOf(videoView(linked)).getVideoPath().endsWith("name=video101_hd.mp4"));
        // The linked video now heads the history, above 112.
        assertEquals("101", HisDaoImpl.getInstance(p).queryAllVideoInfo().get(0).getId());
    }

    /** Job 2: comments list; a posted comment and a reply (quoting its parent) show in the list; a like counts. */
    @Test
    public void commentReplyAndLike() throws Exception {
        // Opened signed in because this test posts comments.
        VideoPlayerActivity p = openFromHome(true);
        RecyclerView list = comments(p);
        // One row per stored comment: the adapter count must match PlayerRoutes' list for video
        // 112.
        assertEquals(PlayerRoutes.comments.get("112").size(), list.getAdapter().getItemCount());
        assertEquals(View.GONE, p.findViewById(R.id.prompt).getVisibility()); // no "暂无评论" over the comments
        // The posted comment is expected at index 0 of the adapter's list, so the list runs newest
        // first.
        send(p, "跳得太棒了");
        assertEquals("跳得太棒了", comment(list, 0).content);

        // Without a measured and laid-out window the RecyclerView creates no children, and
        // getChildAt(1) would be null.
        laidOut(p);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.del_cmt).getVisibility()); // admins only
        // After the new comment took row 0, child 1 is the older comment that the reply later
        // quotes.
        list.getChildAt(1).findViewById(R.id.reply).performClick(); // reply to the second row
        AppRun.settle();
        send(p, "谢谢鼓励");
        assertEquals("谢谢鼓励", comment(list, 0).content);
        // The reply becomes row 0 and carries its parent's text as its first quote.
        assertEquals("跳得真好看！", comment(list, 0).quotes.get(0).content);

        // Laid out again because posting changed the rows.
        laidOut(p);
        // Adapter row 1 and stored index 1 are taken to be the same comment; a count of 4 must
        // become 5 on the server side.
        int likes = comment(list, 1).like_count;
        list.getChildAt(1).findViewById(R.id.like_lay).performClick();
        AppRun.settle();
        assertEquals(likes + 1, PlayerRoutes.comments.get("112").get(1).getAsJsonObject().get("like_count").getAsInt());
    }

    /** Job 3: signed out each action asks to log in; signed in like, favourite, follow, study change their button. */
    @Test
    public void likeFavouriteFollowStudy() throws Exception {
        PreUtils.setInt(RuntimeEnvironment.getApplication(), "role_id", 30); // a group owner
        VideoPlayerActivity p = openFromHome(false);
        // The like count is read from its text while signed out, for comparison after the like is
        // counted.
        int likes = Integer.parseInt(text(p, R.id.like));
        // Signed out, the like asks first; confirming the dialog starts LoginActivity instead of
        // liking.
        p.findViewById(R.id.likel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // Signing in here only stores the _uauth token in preferences; the same screen is reused
        // without reopening.
        PreUtils.setString(p, "_uauth", "standin-uauth");
        TeamRoutes.teamOf.put("1", "1001"); // the user of standin-uauth is in team 1001
        // All four buttons are clicked back to back, and pending work is settled once afterwards.
        for (int id : new int[]{R.id.likel, R.id.collection, R.id.v_follow, R.id.study}) {
            p.findViewById(id).performClick();
        }
        AppRun.settle();
        assertEquals("已点赞", text(p, R.id.tx_like));
        assertEquals("已收藏", text(p, R.id.tx_collection));
        assertEquals("已关注", text(p, R.id.v_follow));
        // Following also disables the follow button.
        assertFalse(p.findViewById(R.id.v_follow).isEnabled());
        // Reopening video 112 shows the count as it stands now; for example, 7 before the like
        // must read 8 on the new screen.
        com.jalvinia.weight.BasePromote.toPlayVideo(p, "112"); // the like is counted
        assertEquals(String.valueOf(likes + 1), text(AppRun.follow(p, VideoPlayerActivity.class), R.id.like));
        // The study action stores the video under study:1001, the team that TeamRoutes gives the
        // signed-in user.
        String study = StandInServer.shared().store.get("study:1001").toString();
        assertTrue(study, study.contains("新舞教学112"));
        // Put back so later tests see teamOf as before.
        TeamRoutes.teamOf.remove("1");
    }

    /** Job 4: the share board opens, the share is reported to the server; the platform's answer is shown. */
    @Test
    public void shareReportsToServer() throws Exception {
        VideoPlayerActivity p = openFromHome(false);
        // getOrDefault counts a video that was never shared as 0.
        int before = PlayerRoutes.shares.getOrDefault("112", 0);
        p.findViewById(R.id.share).performClick();
        AppRun.settle();
        // The share is counted once in PlayerRoutes.shares as soon as the board opens, before any
        // platform is picked.
        assertEquals(before + 1, (int) PlayerRoutes.shares.get("112"));
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, board.getListView().getAdapter().getCount()); // 4 platforms + mini program
        assertEquals("微信小程序", board.getListView().getAdapter().getItem(4).toString());
        // Picking the first platform; the test expects the failure text as the latest toast.
        shadowOf(board).clickOnItem(0);
        AppRun.settle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** Job 5: download video and music through the download URL; both show in the downloads screen and play. */
    @Test
    public void downloadShowsInDownloadsScreen() throws Exception {
        // Started separately because the download host and token must be in preferences before the
        // player opens.
        MainActivity main = AppRun.start();
        // DOWNLOAD_HOST points downloads at StandInServer.BASE.
        PreUtils.setString(main, "DOWNLOAD_HOST", StandInServer.BASE);
        PreUtils.setString(main, "_uauth", "standin-uauth");
        VideoPlayerActivity p = openFromHome(main);
        p.findViewById(R.id.download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first click only opens a dialog; its own download button starts the video and the
        // music downloads.
        dialog.findViewById(R.id.download).performClick();
        // Pending work is settled ten times before counting, rather than relying on a single pass
        // to finish both downloads.
        for (int i = 0; i < 10; i++) {
            AppRun.settle();
        }
        DownloadMusicManager manager = DownloadMusicService.getDownloadMusicManager(p);
        assertEquals(2, manager.getDownloadMusicInfoListCount());
        // music(manager) is the music entry's index, 0 or 1, so 1 minus it is the video's: music
        // at 0 puts the video at 1.
        DownloadMusicInfo video = manager.getDownloadMusicInfo(1 - music(manager));
        assertEquals(HttpHandler.State.SUCCESS, video.getState());
        // The saved file is named after the video title followed by an underscore.
        assertTrue(new File(video.getFileSavePath()).getName().startsWith("新舞教学112_"));
        assertTrue(ShadowToast.showedToast("《最炫民族风.mp3》 已加入下载列表。")); // the song its row names

        // the Me tab's "我的下载" row starts this screen
        main.showTab(3);
        AppRun.settle();
        main.findViewById(R.id.me_download).performClick();
        DownloadActivity downloads = AppRun.follow(main, DownloadActivity.class);
        ListView rows = (ListView) downloads.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("我的下载", ((TextView) downloads.findViewById(R.id.title)).getText().toString());
        // With rows present, the empty layout and the bottom control bar both stay hidden.
        assertEquals(View.GONE, downloads.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, downloads.findViewById(R.id.buttom_control).getVisibility());
        int v = 1 - music(manager);
        assertEquals(View.GONE, rows.getAdapter().getView(v, null, rows).findViewById(R.id.stop).getVisibility()); // finished
        // Position and id are both v, the video's row.
        rows.performItemClick(rows.getAdapter().getView(v, null, rows), v, v);
        DownloadPlayerActivity player = AppRun.follow(downloads, DownloadPlayerActivity.class);
        // The offline player plays the saved file path itself, not a stream.
        assertEquals(video.getFileSavePath(), shadowOf(videoView(player)).getVideoPath());
    }

    /** Job 6: recommendations with a native ad first and last, each opening its target; our banner opens its page. */
    @Test
    public void recommendationsWithNativeAdsAndBanner() throws Exception {
        VideoPlayerActivity p = openFromHome(false);
        // video_gridView is a ListView despite its name.
        ListView list = (ListView) p.findViewById(R.id.video_gridView);
        int n = list.getAdapter().getCount();
        // Three recommended videos plus two native ads.
        assertEquals(3 + 2, n);
        assertNotNull(((BaseVideoBean) list.getAdapter().getItem(0)).getAdItem());
        assertNotNull(((BaseVideoBean) list.getAdapter().getItem(n - 1)).getAdItem());
        View row = list.getAdapter().getView(1, null, list);
        // Measured 480 wide with unbounded height, so row heights are computed without a full
        // layout.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, row.findViewById(R.id.ad_img).getMeasuredHeight()); // a video row hides the ad pane
        row.performClick();
        Intent video = shadowOf(p).getNextStartedActivity();
        assertEquals("111", video.getStringExtra("videoId")); // another video of its feed section
        list.getAdapter().getView(n - 1, null, list).performClick();
        // The last row is an ad, and clicking it starts the ad SDK's activity.
        assertEquals("cn.valvorix.ad.sdk.AppActivity", shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // The banner container's first child is our banner view.
        android.view.ViewGroup banner = (android.view.ViewGroup) p.findViewById(R.id.baidu_ad_play);
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(p).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The intro extra carries the banner's title.
        assertEquals("广场舞大赛报名", web.getStringExtra("intro"));
    }

    /** Job 7: the player shows the video's own team and length (from its row), and the team row opens it. */
    @Test
    public void teamRowOpensTeam() throws Exception {
        VideoPlayerActivity p = openFromHome(false);
        // Team and length come from the feed row the video was opened from; 03:05 is three minutes
        // five seconds.
        assertEquals("阳光舞蹈队", text(p, R.id.publisher));
        assertEquals("03:05", text(p, R.id.publish_time));
        p.findViewById(R.id.v_team).performClick();
        Intent team = shadowOf(p).getNextStartedActivity();
        assertEquals(TeamDetailUserActivity.class.getName(), team.getComponent().getClassName());
        // The default of -1 shows up if the team_id extra is missing.
        assertEquals(1001, team.getIntExtra("team_id", -1));
        // The HIDE_JOIN action is expected on the team intent.
        assertEquals("HIDE_JOIN", team.getAction());

        // a video of the feed's 舞队精选 is its own team's
        com.jalvinia.weight.BasePromote.toPlayVideo(p, "122");
        // follow returns the player that toPlayVideo started.
        VideoPlayerActivity own = AppRun.follow(p, VideoPlayerActivity.class);
        assertEquals("红枫广场舞队", text(own, R.id.publisher));
        own.findViewById(R.id.v_team).performClick();
        // Video 122's team row opens team 1002, not the first video's 1001.
        assertEquals(1002, shadowOf(own).getNextStartedActivity().getIntExtra("team_id", -1));
        // a video of a stored list other than the feed's: my video 1, not another kind of row of that id
        com.jalvinia.weight.BasePromote.toPlayVideo(own, "1");
        // Id 1 resolves to the title of my own video.
        assertEquals("最炫民族风", text(AppRun.follow(own, VideoPlayerActivity.class), R.id.video_title));
    }

    /** Rules: an unknown video closes the screen; without our ad the SDK banner shows; history keeps 50. */
    @Test
    public void unknownVideoBannerFallbackAndHistoryLimit() throws Exception {
        // Only the server is started here; the players are built straight from intents instead of
        // the home feed.
        AppRun.server();
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoId", "9999"); // in no stored list
        VideoPlayerActivity gone = Robolectric.buildActivity(VideoPlayerActivity.class, bad).setup().get();
        AppRun.settle();
        // An id found in no stored list makes the screen finish itself and show an error toast.
        assertTrue(gone.isFinishing());
        assertEquals("视频信息错误", ShadowToast.getTextOfLatestToast());

        StandInServer s = StandInServer.shared();
        // The our-ad entry is removed for this check, and finally puts it back so later tests
        // still see it if an assertion fails.
        com.google.gson.JsonElement ours = s.store.remove("/api/v2/ad/our");
        try {
            VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class,
                    new Intent(bad).putExtra("videoId", "102")).setup().get();
            AppRun.settle();
            android.view.ViewGroup banner = (android.view.ViewGroup) p.findViewById(R.id.baidu_ad_play);
            // With no our-ad entry, the banner slot holds the SDK's BannerView.
            assertEquals("cn.valvorix.ad.sdk.BannerView", banner.getChildAt(0).getClass().getName());
        } finally {
            s.store.put("/api/v2/ad/our", ours);
        }

        HisDaoImpl his = HisDaoImpl.getInstance(RuntimeEnvironment.getApplication());
        // Adds 55 entries with ids "90" to "954", all distinct because each i yields a different
        // string.
        for (int i = 0; i < 55; i++) {
            BaseVideoBean b = new BaseVideoBean();
            b.setId("9" + i);
            his.addVideoInfo(b);
        }
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(bad).putExtra("videoId", "103")).setup().get();
        AppRun.settle();
        assertEquals(56, his.queryAllVideoInfo().size()); // already over 50: the oldest removed, this one added
        assertEquals("103", his.queryAllVideoInfo().get(0).getId());
        // Before 103 opens, the history holds 102 plus the 55 added entries, 56 in all. Opening
        // 103 drops 102, the oldest, and adds 103, so the size stays 56.
        assertFalse(his.isExists("102"));
    }

    // ---- helpers ----

    private static VideoPlayerActivity openFromHome(boolean signedIn) throws Exception {
        // Starts the app and, when signedIn is set, stores the token before the feed is used.
        MainActivity main = AppRun.start();
        if (signedIn) {
            PreUtils.setString(main, "_uauth", "standin-uauth");
        }
        return openFromHome(main);
    }

    /** The home feed's video grid (row 4), second video (id 112) → the player, loaded. */
    private static VideoPlayerActivity openFromHome(MainActivity main) throws Exception {
        // Settled first so the feed has loaded its rows.
        AppRun.settle();
        XListView feed = (XListView) main.findViewById(R.id.recommend_list);
        // Scrolls so feed row 4 falls inside the window.
        feed.setSelection(4);
        // Measured and laid out at exact sizes so the ListView creates its visible child views.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 4000);
        // A child index is the adapter position minus the first visible position; if the list
        // starts at 4, row 4 is child 0.
        GridView grid = (GridView) feed.getChildAt(4 - feed.getFirstVisiblePosition()).findViewById(R.id.gridView);
        // Position 1 of the grid is the second video, 112.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // follow returns the activity that the click started.
        VideoPlayerActivity p = AppRun.follow(main, VideoPlayerActivity.class);
        AppRun.settle();
        return p;
    }

    private static void wifi() {
        // Sets a connected wifi network as active; after this the first test expects the HD stream
        // and no prompt.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Searches from the decor view so the VideoView is found wherever the layout places it.
     */
    private static android.widget.VideoView videoView(android.app.Activity a) {
        return find(a.getWindow().getDecorView(), android.widget.VideoView.class);
    }

    /**
     * Depth-first search in child order that returns the first view of type cls, or null when none
     * matches.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        // The view itself is tested before its children, so an outer match wins.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static RecyclerView comments(VideoPlayerActivity p) {
        // The comments list is the scrollable view of the first fragment, a VideoCommentPager.
        return (RecyclerView) ((VideoCommentPager) p.fragments.get(0)).getScrollableView();
    }

    private static com.jalvinia.bean.CommentData.CommentEntity comment(RecyclerView list, int i) throws Exception {
        // commentEntityList is read by reflection; the unchecked cast assumes it holds
        // CommentEntity items.
        Field f = CommentListAdapter.class.getDeclaredField("commentEntityList");
        f.setAccessible(true);
        // Index i follows the adapter's order, so index 0 is the newest comment.
        return ((java.util.List<com.jalvinia.bean.CommentData.CommentEntity>) f.get(list.getAdapter())).get(i);
    }

    private static void send(VideoPlayerActivity p, String text) throws Exception {
        ((TextView) p.findViewById(R.id.comment_edit)).setText(text);
        p.findViewById(R.id.comment_btn).performClick();
        // Pending work is settled twice after each send, and callers read the list only after both
        // passes.
        AppRun.settle();
        AppRun.settle();
    }

    private static void laidOut(VideoPlayerActivity p) {
        View root = p.getWindow().getDecorView();
        // Gives the decor view a 480 by 1600 window so RecyclerView rows are created and
        // getChildAt works.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    private static String text(VideoPlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static int music(DownloadMusicManager m) {
        // An entry 0 whose getTypeOne() is 1 is the music, so music is at 0; otherwise it is at 1.
        return m.getDownloadMusicInfo(0).getTypeOne() == 1 ? 0 : 1;
    }
}
