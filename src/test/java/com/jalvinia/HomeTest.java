/*
 * Walks the home tab's feed against the StandInServer. Each test starts the app through
 * AppRun.start(), takes the feed XListView from feed(), and reaches a section's row with findRow()
 * before tapping inside it. Taps are followed with AppRun.follow() or opens(); opens() also checks
 * the started screen's class, one extra, and that the new screen shows a non-empty list. Tests
 * that change server.store, the JSON answers keyed by request path, put the old value back in a
 * finally block, because every test gets the same server. pull() and drag() send synthetic touch
 * sequences that drive the list's refresh and paging.
 */
package com.jalvinia;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalvinia.activity.DanceMusicActivity;
import com.jalvinia.activity.DanceMusicListActivity;
import com.jalvinia.activity.MainActivity;
import com.jalvinia.activity.MusicPlayerActivity;
import com.jalvinia.activity.SpecialDetialActivity;
import com.jalvinia.activity.SpecialTopiclActivity;
import com.jalvinia.bean.SpecialData;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.mediaplayer.VideoPlayerActivity;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.XListView;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its own activities, but edits to the shared server's store last beyond the test
 * that makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Job 1: the feed shows every section; pull to refresh and load more; a failed request keeps the cache. */
    @Test
    public void homeFeedShowsSectionsRefreshesAndKeepsCache() throws Exception {
        MainActivity main = AppRun.start();
        XListView list = feed(main);
        ListAdapter adapter = list.getAdapter();
        assertEquals(7 + 2, adapter.getCount()); // seven sections between the header and the footer
        // laid out whole: every section's row is built, and the end of the list asks for more
        findRow(list, 0);
        List<String> texts = new ArrayList<>();
        AppRun.texts(list, texts);
        // Each label must be the whole text of one TextView; a label joined with other text in the
        // same view would not match.
        for (String s : new String[]{"热门", "为你推荐", "推荐舞蹈101", "新舞教学", "舞队111", "舞队精选", "阳光舞蹈队", "猜你喜欢", "猜你喜欢131"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        // The feed answer is cached in the home_response preference, and the cache half of this
        // test depends on it.
        assertFalse(PreUtils.getString(main, "home_response", "").isEmpty());

        // load more: reaching the end asked the paged section for its next page
        HomeListBean.DataEntity paged = (HomeListBean.DataEntity) adapter.getItem(7);
        AppRun.settle();
        // 4 + 12: the four items of the first answer plus one page of twelve.
        assertEquals(4 + 12, paged.getData5().getList().size());

        // "more" of the recommended section: half a page per tap
        HomeListBean.DataEntity recommend = (HomeListBean.DataEntity) adapter.getItem(3);
        // The row at position 3 is the recommended section; each tap on its more view appends six
        // items, so two taps on six items give 6 + 12.
        View more = findRow(list, 3).findViewById(R.id.more);
        more.performClick();
        AppRun.settle();
        more.performClick();
        assertEquals(6 + 12, recommend.getData2().getList().size());

        // pull to refresh reads the server's new answer
        StandInServer server = AppRun.server();
        // The stored answer is edited in place. Element 2 of its data array is the third section,
        // which the adapter shows at position 3, one past the header.
        JsonObject home = server.store.get("/api/v2/home/list").getAsJsonObject();
        home.getAsJsonArray("data").get(2).getAsJsonObject().getAsJsonObject("data2").addProperty("name", "今日推荐");
        // pull() first scrolls to the top, so the list takes the drag as a pull to refresh.
        pull(list);
        AppRun.settle();
        // The adapter is fetched again rather than reusing the earlier reference, because a
        // refresh may give the list a new adapter or new items.
        assertEquals("今日推荐", ((HomeListBean.DataEntity) list.getAdapter().getItem(3)).getData2().getName());

        // the server fails: a new start shows the cached feed, and a refresh keeps it
        server.store.remove("/api/v2/home/list");
        try {
            // A new MainActivity is built directly, without the welcome screen, so its feed can
            // only come from the cache.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppRun.settle();
            XListView cached = feed(again);
            pull(cached);
            AppRun.settle();
            // 9 is seven sections plus header and footer, the same as before the failure, so
            // neither the start nor the refresh emptied the list.
            assertEquals(9, cached.getAdapter().getCount());
        } finally {
            server.store.put("/api/v2/home/list", home);
        }
    }

    /** Job 2: each link of the feed opens its screen with its sender's extras, and the screen loads its list (a list of one id, that id's); a 舞队精选 name its team. */
    @Test
    public void feedLinksOpenTheirScreens() throws Exception {
        MainActivity main = AppRun.start();
        XListView list = feed(main);
        // Position 2 is the icon grid. Its data1 list is checked after the loop to hold one entry
        // per route below.
        HomeListBean.DataEntity icons = (HomeListBean.DataEntity) list.getAdapter().getItem(2);
        // Each route gives the simple class name of the screen, then an extra key and the value
        // expected under it; null means no extra is checked. The order follows the icons'
        // positions in the grid.
        String[][] iconRoutes = {
                {"NewVideoActivity", "mTitle", "热门舞蹈"},
                {"TeachListActivity", null, null},
                {"SpecialTopiclActivity", null, null},
                {"NewVideoActivity", "mTitle", "最新发布"},
                {"DanceMusicActivity", null, null},
                {"ProgramActivity", null, null},
                {"ActivityActivity", null, null},
                {"WebViewActivity", "web_view_url", GlobalContanst.BASE_URL + "/app/dance/getList"},
        };
        // the icon grid's taps; the hot list (a VideoPager) holds two pages and more
        com.google.gson.JsonArray hot = AppRun.server().store.get("/api/v2/video/hot").getAsJsonObject().getAsJsonArray("data");
        // six keeps the original hot list so the finally block can restore it. The loop appends
        // ids 207 to 245, 39 videos, each copied from entry id % 6 of the original; for example id
        // 207 copies entry 3. With six originals the list holds 45 videos, more than two pages of
        // twenty.
        com.google.gson.JsonArray six = hot.deepCopy();
        for (int id = 207; id <= 245; id++) {
            JsonObject video = six.get(id % 6).getAsJsonObject().deepCopy();
            video.addProperty("id", String.valueOf(id));
            hot.add(video);
        }
        GridView grid = (GridView) findRow(list, 2).findViewById(R.id.gridView);
        try {
            for (int i = 0; i < iconRoutes.length; i++) {
                // performItemClick needs a view, so getView with a null convertView builds a fresh
                // one; the position doubles as the item id.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Activity screen = opens(main, iconRoutes[i]);
                if (i == 0) {
                    // scrolled to its end, the list asks for and shows its second page
                    RecyclerView videos = (RecyclerView) screen.findViewById(R.id.recycler);
                    // 20 + 1: a page of twenty videos plus one more adapter item; after the second
                    // page the count is 40 + 1.
                    assertEquals(20 + 1, videos.getAdapter().getItemCount());
                    // Scrolling to the last video and then dragging makes the list notice its end;
                    // drag() idles the looper before and after the gesture.
                    videos.scrollToPosition(20);
                    drag(videos);
                    AppRun.settle();
                    assertEquals(40 + 1, videos.getAdapter().getItemCount());
                }
                if (i == 5) { // a programme opens with its own description and videos
                    ListView programmes = (ListView) screen.findViewById(R.id.list_view);
                    // Programme item 1 is opened, and its detail screen must show the name 舞林争霸
                    // and the video title 节目视频6281 from the server's data.
                    programmes.performItemClick(programmes.getAdapter().getView(1, null, programmes), 1, 1);
                    List<String> shown = texts(AppRun.follow(screen, com.jalvinia.activity.ProgramDetialActivity.class));
                    assertTrue(shown.toString(), shown.contains("舞林争霸") && shown.contains("节目视频6281"));
                }
            }
        } finally {
            // Restores the original hot list even when an assertion inside the loop failed.
            AppRun.server().store.get("/api/v2/video/hot").getAsJsonObject().add("data", six);
        }
        // Each route in iconRoutes stands for one icon entry, so the section's data1 must be
        // exactly as long as the route table.
        assertEquals(iconRoutes.length, icons.getData1().size());
        // banner, gold strip and "more" links as their holders send them
        HomeListBean.DataEntity banner = (HomeListBean.DataEntity) list.getAdapter().getItem(1);
        String[][] linkRoutes = {
                {banner.getData0().get(0).link, "WebViewActivity", "web_view_url", StandInServer.BASE + "/static/event.html"},
                {banner.getData0().get(2).link, "VideoListActivity", "video_list_url", GlobalContanst.VIDEO_ALBUM + "7", "专辑视频7301"},
                {"jalvinia://go/video_list_gold_banner/5", "ProgramDetialActivity", "mId", "5", "栏目视频5271"},
                {"jalvinia://go/video_list_famous_teacher/12", "TeachDetialActivity", "tid", "12", "名师教学12251"},
                {"jalvinia://go/video_list_new_dance_teach", "HomeMoreListActivity", "mTitle", "新舞教学"},
                {"jalvinia://go/video_list_99classroom", "HomeMoreListActivity", "mTitle", "99课堂"},
        };
        for (String[] route : linkRoutes) {
            // checkOutIntent starts the screen the link maps to from main; the result is read from
            // main's shadow.
            BasePromote.checkOutIntent(main, route[0], "");
            // opens() takes only the first three route fields; the fifth is checked separately
            // below.
            Activity screen = opens(main, new String[]{route[1], route[2], route[3]});
            if (route.length > 4) { // a list of one id shows that id's own videos
                assertTrue(route[4], texts(screen).contains(route[4]));
            }
            if (route[1].equals("VideoListActivity")) { // 热门排行: the album's most played video first
                // right_icon opens the sort dialog. Item 1 of the dialog's list must put 专辑视频7304
                // first once the new order has loaded.
                screen.findViewById(R.id.right_icon).performClick();
                ListView sorts = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1);
                AppRun.settle();
                RecyclerView videos = (RecyclerView) screen.findViewById(R.id.recycler);
                // Binds position 0 into a newly created holder instead of reading a laid-out
                // child, so the check does not depend on the RecyclerView having laid out.
                RecyclerView.ViewHolder first = videos.getAdapter().createViewHolder(videos, videos.getAdapter().getItemViewType(0));
                videos.getAdapter().bindViewHolder(first, 0);
                List<String> shown = new ArrayList<>();
                AppRun.texts(first.itemView, shown);
                assertTrue(shown.toString(), shown.contains("专辑视频7304"));
            }
        }
        // a song album is looked up first, then its list opens
        BasePromote.checkOutIntent(main, banner.getData0().get(3).link, "");
        AppRun.settle();
        opens(main, new String[]{"DanceMusicListActivity", null, null});

        // 舞队精选: a team's name opens that team's page
        GridView teams = (GridView) findRow(list, 6).findViewById(R.id.gridView);
        teams.getAdapter().getView(1, null, teams).findViewById(R.id.title).performClick();
        Activity team = AppRun.follow(main, com.jalvinia.activity.TeamDetailUserActivity.class);
        // The team page must stay open after setup and show the team name 红枫广场舞队.
        assertFalse(team.isFinishing());
        assertTrue(texts(team).contains("红枫广场舞队"));
    }

    /** Job 3: a video of the feed opens the player with its id. */
    @Test
    public void feedVideoOpensPlayer() throws Exception {
        MainActivity main = AppRun.start();
        XListView list = feed(main);
        // Grid item 1 of the section at position 4 must send videoId 112. Only the intent is
        // checked; the player is never built.
        GridView grid = (GridView) findRow(list, 4).findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.jalvinia.mediaplayer.VideoPlayerActivity", intent.getComponent().getClassName());
        assertEquals("112", intent.getStringExtra("videoId"));
    }

    /** Job 4: home 专题 lists the topics; a topic opens with its season and its episode's videos; another episode lists its own; a video plays. */
    @Test
    public void topicOpensWithItsVideos() throws Exception {
        MainActivity main = AppRun.start();
        GridView grid = (GridView) findRow(feed(main), 2).findViewById(R.id.gridView);
        // Icon 2 is the third route of the icon table and opens SpecialTopiclActivity.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        SpecialTopiclActivity topics = AppRun.follow(main, SpecialTopiclActivity.class);
        ListView list = (ListView) topics.findViewById(R.id.special_list_View);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        SpecialDetialActivity topic = AppRun.follow(topics, SpecialDetialActivity.class);
        assertEquals("第一季", ((TextView) topic.findViewById(R.id.title_season)).getText().toString());
        GridView videos = (GridView) topic.findViewById(R.id.special_video);
        // The topic at list position 1 opens on its first episode, with three videos.
        assertEquals(3, videos.getAdapter().getCount());
        assertEquals("健身操 第一季第1集 1", ((SpecialData.SpecialEntity.VideoListEntity) videos.getAdapter().getItem(0)).getTitle());

        topic.findViewById(R.id.right_tx).performClick(); // 选集: the second episode
        // The episode chooser is a support AlertDialog. Its item 1 is the second episode, whose
        // videos arrive after settle().
        ListView episodes = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        AppRun.settle();
        assertEquals("第2集", ((TextView) topic.findViewById(R.id.title_season_episode)).getText().toString());
        // The grid is looked up again in case the screen replaced it when the episode changed.
        videos = (GridView) topic.findViewById(R.id.special_video);
        assertEquals("健身操 第一季第2集 1", ((SpecialData.SpecialEntity.VideoListEntity) videos.getAdapter().getItem(0)).getTitle());
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        VideoPlayerActivity player = AppRun.follow(topic, VideoPlayerActivity.class);
        assertEquals("健身操 第一季第2集 1", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
    }

    /** Job 5: 舞曲 sorts the albums newest and most viewed first; each album lists its own songs; a song plays with the videos danced to its album; a song downloads whole. */
    @Test
    public void songAlbumsListTheirSongsPlayAndDownload() throws Exception {
        MainActivity main = AppRun.start();
        // Sets the login token directly, so the screens below run as signed in without a login
        // flow.
        PreUtils.setString(main, "_uauth", "standin-uauth");
        BasePromote.checkOutIntent(main, "jalvinia://go/song_list_song", "");
        android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) AppRun.follow(main, DanceMusicActivity.class).findViewById(R.id.viewpager);
        List<String> firsts = new ArrayList<>();
        for (int i = 0; i < 2; i++) { // 最新, 最热
            // The pager's children are read as the tabs in order, newest then hottest. Each tab's
            // first row is bound off-screen and reduced to whichever of the two names it shows. On
            // a miss the whole text list is kept, so the failure message shows what was there.
            RecyclerView albums = (RecyclerView) tabs.getChildAt(i).findViewById(R.id.recycler);
            RecyclerView.ViewHolder row = albums.getAdapter().createViewHolder(albums, albums.getAdapter().getItemViewType(0));
            albums.getAdapter().bindViewHolder(row, 0);
            List<String> shown = new ArrayList<>();
            AppRun.texts(row.itemView, shown);
            firsts.add(shown.contains("小苹果") ? "小苹果" : shown.contains("最炫民族风") ? "最炫民族风" : shown.toString());
        }
        assertEquals("[小苹果, 最炫民族风]", firsts.toString());

        BasePromote.checkOutIntent(main, "jalvinia://go/song_album_list/4", "");
        AppRun.settle();
        // Album 4's list must show its own song 我从草原来 and must not show 月亮之上.
        DanceMusicListActivity album = AppRun.follow(main, DanceMusicListActivity.class);
        List<String> shown = texts(album);
        assertTrue(shown.toString(), shown.contains("我从草原来") && !shown.contains("月亮之上")); // album 3's song
        // onItemClick and onDownloadClick are called directly with a null view and position 1,
        // bypassing the list's own click handling.
        album.onItemClick(null, 1);
        MusicPlayerActivity player = AppRun.follow(album, MusicPlayerActivity.class);
        assertTrue(texts(player).contains("小苹果 舞蹈1"));

        album.onDownloadClick(null, 1);
        DownloadMusicManager manager = DownloadMusicService.getDownloadMusicManager(album);
        // The download runs on the download manager's own threads, so entry 0 is polled for up to
        // ten settle rounds, about ten seconds, until it reports SUCCESS.
        for (int i = 0; i < 10 && manager.getDownloadMusicInfo(0).getState() != HttpHandler.State.SUCCESS; i++) {
            AppRun.settle();
        }
        assertEquals(HttpHandler.State.SUCCESS, manager.getDownloadMusicInfo(0).getState());
        // The URL's ending ties the finished download to the song42 file the server serves.
        assertTrue(manager.getDownloadMusicInfo(0).getDownloadUrl().endsWith("/static/song42.mp3"));
    }

    /** Rules the jobs rest on: a recycled row shows its new section; links route from any screen. */
    @Test
    public void recycledRowsRebindAndLinksRouteFromAnyScreen() throws Exception {
        MainActivity main = AppRun.start();
        XListView list = feed(main);
        // Both rows use tpl 3 and so share a view type, which lets getView recycle the first row
        // for the second. Gson parses leniently, so the unquoted keys and single quotes are
        // accepted.
        HomeListBean bean = new com.google.gson.Gson().fromJson("{code:0,data:[{tpl:3,data3:{name:'甲',list:[{id:'1',title:'a'}]}},"
                + "{tpl:3,data3:{name:'乙',list:[{id:'2',title:'b'}]}}]}", HomeListBean.class);
        com.jalvinia.adapter.HomeAdapter adapter = new com.jalvinia.adapter.HomeAdapter(main, bean.getData(), list);
        View row = adapter.getView(0, null, list);
        // The recycled view comes back as is, and its title must now show the second section's
        // name, 乙, not the first's.
        assertEquals(row, adapter.getView(1, row, list));
        assertEquals("乙", ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());

        // a screen other than the main one (the system messages pass themselves) routes too
        BasePromote.checkOutIntent(main, "jalvinia://go/video_list_program", "");
        Activity programs = AppRun.follow(main, com.jalvinia.activity.ProgramActivity.class);
        // The route starts from ProgramActivity, so its started intent is read from that screen's
        // shadow rather than main's.
        BasePromote.checkOutIntent(programs, "jalvinia://go/famous_teacher", "");
        assertEquals(com.jalvinia.activity.TeachListActivity.class.getName(),
                shadowOf(programs).getNextStartedActivity().getComponent().getClassName());
        // getWord(null) must return an empty string rather than throw.
        assertEquals("", com.jalvinia.utils.StringUtil.getWord(null));
    }

    /**
     * Lays the decor view out 4000 pixels tall, so long screens build rows beyond the first
     * screenful before their texts are collected.
     */
    private static List<String> texts(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        AppRun.texts(decor, texts);
        return texts;
    }

    /** The home tab's feed list, once the server's answer is shown. */
    private static XListView feed(Activity main) throws Exception {
        // Settles first so the adapter, which the feed gets once the server answers, already
        // exists.
        AppRun.settle();
        XListView list = (XListView) main.findViewById(R.id.recommend_list);
        assertTrue(list.getAdapter() != null);
        return list;
    }

    /** The row view of the feed at a list position (header = 0), laid out as the list lays it out. */
    private static View findRow(XListView list, int position) {
        // setSelection followed by a tall layout makes the asked position the first child, when
        // the list can scroll that far. Subtracting the first visible position turns the list
        // position into a child index; getChildAt gives null if that row was not laid out.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void pull(XListView list) {
        // Scrolls to the header first, so the drag starts at the list's top.
        findRow(list, 0); // at the top
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The finger goes down at y 10, moves in 50-pixel steps
        // through 60, 110 and on to 460, 450 pixels in all, and lifts at the last point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
    }

    /** Drags the list up a little, and lets the scroll settle. */
    private static void drag(View view) {
        // Idles first so the layout pending from scrollToPosition finishes before the gesture. The
        // move at 100 ms and the lift at 1000 ms with no further motion make a slow 100-pixel
        // upward drag that carries little velocity at release.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 200, 0));
        // Two seconds of looper time let any scroll or load-more work the gesture posted run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Follows the screen {@code from} started: its class, one extra, and a non-empty list; returns the screen. */
    private static Activity opens(Activity from, String[] route) throws Exception {
        // Peeks without consuming, so follow() can still take the same intent; the extra is read
        // from this peeked intent.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertTrue("nothing started for " + route[0], next != null);
        // Route names resolve only inside com.jalvinia.activity; any other name throws
        // ClassNotFoundException. The cast is unchecked.
        Activity screen = AppRun.follow(from, (Class<? extends Activity>) Class.forName("com.jalvinia.activity." + route[0]));
        if (route[1] != null) {
            assertEquals(route[2], next.getStringExtra(route[1]));
        }
        // Every screen but WebViewActivity must show a list with at least one item once it has
        // been laid out and settled.
        if (!route[0].equals("WebViewActivity")) {
            View decor = screen.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            AppRun.settle();
            assertTrue(route[0] + " shows a list", listCount(decor) > 0);
        }
        return screen;
    }

    /**
     * Depth-first, returns the count of the first RecyclerView or AbsListView that has an adapter
     * and a positive count. An empty list is skipped so a later sibling can still count, and 0
     * means none was found.
     */
    private static int listCount(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            return ((RecyclerView) v).getAdapter().getItemCount();
        }
        if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
            return ((AbsListView) v).getAdapter().getCount();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                int n = listCount(((ViewGroup) v).getChildAt(i));
                if (n > 0) {
                    return n;
                }
            }
        }
        return 0;
    }
}
