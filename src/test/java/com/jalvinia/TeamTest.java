/*
 * Robolectric tests of the dance-team flows: creating a team from the 舞队 tab, then editing,
 * handing over and dissolving it; a member's view of their team's header, feed, achievements and
 * visitors; searching for and joining a team with the captain's approval; and the member, video
 * and album screens, including a photo upload. Before each test signedIn calls TeamRoutes.reset
 * and stores a _uauth value. Tests that need a membership put entries into TeamRoutes.teamOf and
 * roleOf before AppRun.start. Results are checked on views, toasts, dialogs, and in
 * StandInServer's JSON store. The private helpers find the tab fragment, count feed rows after a
 * second of looper time, and re-create the last dialog from its class and arguments.
 */
package com.jalvinia;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvinia.activity.ApplyListActivity;
import com.jalvinia.activity.CreateTeamActivity;
import com.jalvinia.activity.DissolveTeamActivity;
import com.jalvinia.activity.GuestAct;
import com.jalvinia.activity.JoinTeamActivity;
import com.jalvinia.activity.MainActivity;
import com.jalvinia.activity.PhoneLoginActivity;
import com.jalvinia.activity.PhotoViewActivity;
import com.jalvinia.activity.TeamDetailUserActivity;
import com.jalvinia.activity.TeamMakeOverActivity;
import com.jalvinia.activity.TeamSettingActivity;
import com.jalvinia.activity.TeamSuceesActivity;
import com.jalvinia.activity.TeamUsersActivity;
import com.jalvinia.activity.danceteam.NewSelectPhotoActivity;
import com.jalvinia.activity.danceteam.NewTeamPhotoActivity;
import com.jalvinia.activity.danceteam.NewTeamVideoActivity;
import com.jalvinia.activity.danceteam.QualificationActivity;
import com.jalvinia.fragment.FragmentDanceTeam;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.TeamRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conscrypt is turned off for these tests, so Robolectric installs no Conscrypt security provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TeamTest {

    /**
     * Runs before each test: TeamRoutes.reset is called and then the _uauth value is stored, so
     * each test sets up any team it needs on top of that.
     */
    @Before
    public void signedIn() {
        TeamRoutes.reset();
        PreUtils.setString(RuntimeEnvironment.getApplication(), "_uauth", "standin-uauth");
    }

    /** Main screen → the 舞队 tab (the second one). */
    private static FragmentDanceTeam teamFragment(MainActivity main) throws Exception {
        // Checking the second radio button switches the tab; the fragment is then searched for
        // among those attached, since no tag is used to find it.
        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        ((RadioButton) tabs.getChildAt(1)).setChecked(true);
        AppRun.settle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentDanceTeam) {
                return (FragmentDanceTeam) f;
            }
        }
        throw new AssertionError("no team tab");
    }

    private static View teamTab(MainActivity main) throws Exception {
        return teamFragment(main).getView();
    }

    /** Feed rows the list shows once the screen has drawn its frames. */
    private static int shownRows(ListView list) {
        // One second of looper time lets the list draw, then header and footer views are
        // subtracted from the count; for example, a count of 6 with one header and one footer
        // gives 4.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The dialog shown last, as the system recreates it: its class's no-argument constructor and its arguments, shown again. */
    private static DialogFragment recreated(MainActivity main) {
        // The last dialog is found under the empty tag and shown again under it;
        // Fragment.instantiate uses the class's no-argument constructor, so only what the dialog
        // keeps in its arguments carries over.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("");
        DialogFragment again = (DialogFragment) Fragment.instantiate(main, shown.getClass().getName(), shown.getArguments());
        again.show(main.getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();
        return again;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void createTeamThenItIsMyTeam() throws Exception {
        MainActivity main = AppRun.start();
        View tab = teamTab(main);
        // With no team, the tab shows the cover and hides the app bar and create_dialog.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.cover).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.appbar).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.create_dialog).getVisibility());
        tab.findViewById(R.id.create_btn).performClick();
        CreateTeamActivity create = AppRun.follow(main, CreateTeamActivity.class);
        // The test reads the confirmation dialog's text, leaves the dialog unanswered, and goes on
        // filling the form.
        create.findViewById(R.id.back_icon).performClick(); // the back arrow asks before leaving, as the back key does
        assertEquals("创建舞队信息还未完成，确定返回吗？", ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ((EditText) create.findViewById(R.id.team_name)).setText("晨光舞队");
        ((TextView) create.findViewById(R.id.province)).setText("北京市");
        ((TextView) create.findViewById(R.id.teamer_name)).setText("小美");
        ((TextView) create.findViewById(R.id.team_peo)).setText("20");
        ((TextView) create.findViewById(R.id.team_year)).setText("3年");
        // Creating leads to the qualification screen, and the tab, still held from the main
        // activity, then shows the new team.
        create.findViewById(R.id.create_btn).performClick();
        AppRun.settle();
        AppRun.follow(create, QualificationActivity.class);
        AppRun.settle();
        assertEquals(View.GONE, tab.findViewById(R.id.cover).getVisibility());
        assertEquals("晨光舞队", text(tab, R.id.team_name));
        // Rank and play count are joined with a space, so a new team reads "0 0".
        assertEquals("0 0", text(tab, R.id.sort) + " " + text(tab, R.id.play_sort)); // a new team: no rank, no plays
        assertEquals(View.VISIBLE, tab.findViewById(R.id.create_dialog).getVisibility());
        // The user who created the team is its group owner.
        assertTrue(StringUtil.isGroupOwner(main));

        // the team menu and its captain settings, recreated by the system (a turn of the screen), keep the team
        tab.findViewById(R.id.icon_shez).performClick();
        // The shown dialog is re-created before each click: duizhang in the menu opens the captain
        // settings, and zhuanrang there starts the hand-over screen.
        recreated(main).getDialog().findViewById(R.id.duizhang).performClick();
        recreated(main).getDialog().findViewById(R.id.zhuanrang).performClick();
        Intent makeOver = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamMakeOverActivity.class.getName(), makeOver.getComponent().getClassName());
        // The team id passed on must be the one the server gave user 1's new team.
        assertEquals(TeamRoutes.teamOf.get("1"), makeOver.getStringExtra("team_id"));

        // the settings form is filled from /team/my and saves back
        tab.findViewById(R.id.dance_team_go).performClick();
        TeamSettingActivity setting = AppRun.follow(main, TeamSettingActivity.class);
        assertEquals("小美", text(setting.getWindow().getDecorView(), R.id.leader_name));
        assertEquals("3年", text(setting.getWindow().getDecorView(), R.id.team_year));
        assertEquals("20人", text(setting.getWindow().getDecorView(), R.id.team_peo));
        ((TextView) setting.findViewById(R.id.city)).setText("北京市");
        ((TextView) setting.findViewById(R.id.area_s)).setText("朝阳区");
        ((EditText) setting.findViewById(R.id.team_name)).setText("晨光广场舞队");
        // The view with id dissolve saves the form here: the screen finishes and the server's team
        // record takes the new name.
        setting.findViewById(R.id.dissolve).performClick();
        AppRun.settle();
        assertTrue(setting.isFinishing());
        assertEquals("晨光广场舞队", StandInServer.shared().store.get("team:" + TeamRoutes.teamOf.get("1")).getAsJsonObject().get("name").getAsString());

        // dissolving it from the settings: a wrong SMS code stops at the form; the right one asks, and the dialog's dissolve ends the team
        tab.findViewById(R.id.dance_team_go).performClick();
        setting = AppRun.follow(main, TeamSettingActivity.class);
        // right_tx on the settings screen opens the dissolve screen.
        setting.findViewById(R.id.right_tx).performClick();
        DissolveTeamActivity dissolve = AppRun.follow(setting, DissolveTeamActivity.class);
        ((EditText) dissolve.findViewById(R.id.phone)).setText("13800001111");
        ((EditText) dissolve.findViewById(R.id.code)).setText("0000");
        // The latest dialog is kept so the test can show that the wrong code 0000 opens no new
        // dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        dissolve.findViewById(R.id.next).performClick();
        AppRun.settle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        ((EditText) dissolve.findViewById(R.id.code)).setText("1234");
        dissolve.findViewById(R.id.next).performClick();
        AppRun.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        AppRun.settle();
        assertEquals(null, TeamRoutes.teamOf.get("1"));

        // another user (a new phone login) has no team: the tab shows the cover again
        PhoneLoginActivity other = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) other.findViewById(R.id.phone_number)).setText("13900002222");
        ((EditText) other.findViewById(R.id.pwd_number)).setText("1234");
        // Logging in with another phone number makes the same tab view show the cover again.
        other.findViewById(R.id.login_btn).performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.cover).getVisibility());
    }

    @Test
    public void myTeamShowsHeaderFeedAndMore() throws Exception {
        // User 1 is put in team 1001 with role 20, and isGroupOwner is false for this role.
        TeamRoutes.teamOf.put("1", "1001"); // the user of standin-uauth
        TeamRoutes.roleOf.put("1", 20);
        MainActivity main = AppRun.start();
        FragmentDanceTeam fragment = teamFragment(main);
        View tab = fragment.getView();
        assertEquals("阳光舞蹈队", text(tab, R.id.team_name));
        assertEquals("成员(3)", text(tab, R.id.team_peo));
        ListView feed = tab.findViewById(R.id.listview);
        // The first page shows 4 rows, and onLoadMore adds one, making 5.
        assertEquals(4, shownRows(feed));
        fragment.onLoadMore();
        AppRun.settle();
        assertEquals(5, shownRows(feed));
        assertFalse(StringUtil.isGroupOwner(main));

        // achievements (成就): counted from the team's videos, members and visitors
        tab.findViewById(R.id.team_cj).performClick();
        TeamSuceesActivity achievements = AppRun.follow(main, TeamSuceesActivity.class);
        ArrayList<String> shown = new ArrayList<>();
        AppRun.texts(achievements.getWindow().getDecorView(), shown);
        // Texts are matched whole, so a label and its count on two lines, 上传视频 then 2, must appear
        // as one text.
        assertTrue(shown.toString(), shown.contains("阳光舞蹈队") && shown.contains("上传视频\n2"));

        // 访客 answered by a page that is not JSON: the visitor list stays empty
        StandInServer.Route guests = AppRun.server().route("/api/v2/team/guest", req -> "<html><body>502 Bad Gateway</body></html>");
        try {
            achievements.findViewById(R.id.fangke).performClick();
            GuestAct visitors = AppRun.follow(achievements, GuestAct.class);
            // The HTML reply is not JSON, and the visitor list has zero rows.
            assertEquals(0, ((ListView) visitors.findViewById(R.id.listview)).getAdapter().getCount());
        } finally {
            AppRun.server().route("/api/v2/team/guest", guests);
        }

        // the team number copies nothing while the team's detail has not come
        StandInServer.Route detail = AppRun.server().route("/api/v2/team/detail", req -> {
            throw new java.io.IOException("no detail");
        });
        try {
            teamTab(AppRun.start()).findViewById(R.id.team_no).performClick();
            // String.valueOf turns a missing toast (null) into "null", so the check also holds
            // when no toast was shown.
            assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已复制"));
        } finally {
            AppRun.server().route("/api/v2/team/detail", detail);
        }
    }

    /** Join: a team found by name opens with its feed laid out (load-more adds to it); one found by number is applied to and the captain agrees. */
    @Test
    public void joinTeamAndCaptainAgrees() throws Exception {
        MainActivity main = AppRun.start();
        View tab = teamTab(main);
        tab.findViewById(R.id.join_btn).performClick();
        JoinTeamActivity join = AppRun.follow(main, JoinTeamActivity.class);
        ListView results = join.findViewById(R.id.listview);
        ((EditText) join.findViewById(R.id.search_content)).setText("阳光舞蹈");
        join.findViewById(R.id.search_btn).performClick();
        AppRun.settle();
        // Opening row 0 of the name search records the visit: the first entry of guests:1001 has
        // uid "1".
        results.performItemClick(null, 0, 0);
        TeamDetailUserActivity team = AppRun.follow(join, TeamDetailUserActivity.class);
        assertEquals("1", StandInServer.shared().store.get("guests:1001").getAsJsonArray().get(0).getAsJsonObject().get("uid").getAsString()); // my visit heads its guests
        ListView feed = team.findViewById(R.id.listview);
        assertEquals(4, shownRows(feed));
        team.onLoadMore();
        AppRun.settle();
        assertEquals(5, shownRows(feed));

        ((EditText) join.findViewById(R.id.search_content)).setText("88002"); // the team number
        join.findViewById(R.id.search_btn).performClick();
        AppRun.settle();
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        team = AppRun.follow(join, TeamDetailUserActivity.class);
        assertEquals(View.VISIBLE, team.findViewById(R.id.join_lay).getVisibility());
        assertEquals(View.GONE, team.findViewById(R.id.cover).getVisibility());
        team.findViewById(R.id.join).performClick();
        AppRun.settle();
        // After applying, the join button reads 已申请.
        assertEquals("已申请", text(team.getWindow().getDecorView(), R.id.join));

        // The captain's apply list for team 1002 is built directly, and agreeing to row 0 makes
        // 1002 the team of user 1.
        Intent apply = new Intent(RuntimeEnvironment.getApplication(), ApplyListActivity.class).putExtra("team_id", "1002");
        ApplyListActivity captain = Robolectric.buildActivity(ApplyListActivity.class, apply).setup().get();
        AppRun.settle();
        ListView applies = captain.findViewById(R.id.listview);
        View row = applies.getAdapter().getView(0, null, applies);
        row.findViewById(R.id.agree).performClick();
        AppRun.settle();
        assertEquals("1002", TeamRoutes.teamOf.get("1"));
    }

    @Test
    public void teamEntriesOpenMembersVideosAndAlbum() throws Exception {
        TeamRoutes.teamOf.put("1", "1001");
        // With role 30 the member list shows yaoqing and hides the bottom controls.
        TeamRoutes.roleOf.put("1", 30);
        MainActivity main = AppRun.start();
        View tab = teamTab(main);
        tab.findViewById(R.id.team_peo).performClick();
        TeamUsersActivity users = AppRun.follow(main, TeamUsersActivity.class);
        assertEquals(View.VISIBLE, users.findViewById(R.id.yaoqing).getVisibility());
        assertEquals(View.GONE, users.findViewById(R.id.buttom_control).getVisibility());
        assertEquals(3, ((ListView) users.findViewById(R.id.list_view)).getAdapter().getCount());
        // A deep copy of users:1001 is taken before member 503 is deleted and is put back
        // afterwards, so later steps see all 3 members again.
        JsonElement members = StandInServer.shared().store.get("users:1001").deepCopy();
        users.deleteUsers("503");
        AppRun.settle();
        assertEquals(2, ((ListView) users.findViewById(R.id.list_view)).getAdapter().getCount());
        StandInServer.shared().store.put("users:1001", members);
        tab.findViewById(R.id.team_video).performClick();
        NewTeamVideoActivity videos = AppRun.follow(main, NewTeamVideoActivity.class);
        assertEquals("阳光舞蹈队的视频", text(videos.getWindow().getDecorView(), R.id.toolbar_title));
        tab.findViewById(R.id.team_photo).performClick();
        NewTeamPhotoActivity album = AppRun.follow(main, NewTeamPhotoActivity.class);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ListView photos = (ListView) album.findViewById(R.id.XListView);
        assertTrue(photos.getChildCount() > photos.getHeaderViewsCount()); // the album's rows show below the title
        // report and onTextSend are called directly on the album, and the comment text must reach
        // photos:1001.
        album.report("301", 0);
        album.onTextSend("真好看", false);
        AppRun.settle();
        assertTrue(standin.StandInServer.shared().store.get("photos:1001").toString().contains("真好看"));

        // upload a photo to the album: Qiniu token and upload, then /team/photo_save
        JsonElement feed = StandInServer.shared().store.get("feed:1001").deepCopy();
        PreUtils.setString(main, "UPLOAD_URL", StandInServer.BASE); // Qiniu's upload host: the stand-in
        album.findViewById(R.id.right_icon).performClick();
        NewSelectPhotoActivity select = AppRun.follow(album, NewSelectPhotoActivity.class);
        RecyclerView grid = select.findViewById(R.id.drag_gridview);
        // Clicking the first grid cell starts the image picker, and receiveResult answers it with
        // one ImageItem for a temp file that holds "png".
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        File file = File.createTempFile("team", ".png");
        Files.write(file.toPath(), "png".getBytes());
        ImageItem picked = new ImageItem();
        picked.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(picked);
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        ((EditText) select.findViewById(R.id.content)).setText("周末排练照");
        select.findViewById(R.id.send).performClick();
        // The upload runs asynchronously, so the test settles until the select screen finishes,
        // for at most 100 rounds.
        for (int i = 0; i < 100 && !select.isFinishing(); i++) {
            AppRun.settle();
        }
        // Index 0 of photos:1001 is the new photo, with its remark and one image.
        JsonObject saved = StandInServer.shared().store.get("photos:1001").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("周末排练照", saved.get("remark").getAsString());
        assertEquals(1, saved.getAsJsonArray("s_img").size());
        JsonObject head = StandInServer.shared().store.get("feed:1001").getAsJsonArray().get(0).getAsJsonObject(); // the post heads the team's feed
        // The head of the team's feed links to the photo through photo_id under message2.data.
        assertEquals(saved.get("id"), head.getAsJsonObject("message2").getAsJsonObject("data").get("photo_id"));
        StandInServer.shared().store.put("feed:1001", feed);
        // the album reloads (result 200) and its new post's picture is the uploaded file, served
        shadowOf(album).receiveResult(new Intent(album, NewSelectPhotoActivity.class), 200, null);
        AppRun.settle();
        // The first row after the headers is the new post; clicking its first grid image starts
        // the preview with an ImageInfo list.
        View post = photos.getAdapter().getView(photos.getHeaderViewsCount(), null, photos);
        ((ViewGroup) post.findViewById(R.id.nineGrid)).getChildAt(0).performClick();
        ArrayList<ImageInfo> shownImages = (ArrayList<ImageInfo>) shadowOf(album).getNextStartedActivity().getSerializableExtra(ImagePreviewActivity.IMAGE_INFO);
        // The big image URL is fetched over HTTP, and its bytes must be the uploaded "png".
        try (java.io.InputStream in = new java.net.URL(shownImages.get(0).getBigImageUrl()).openStream()) {
            assertEquals("png", new String(in.readAllBytes()));
        }
    }

    @Test
    public void photoViewerTakesAPlainUrlList() throws Exception {
        // Two URLs with position 1, counted from zero, so curr_num reads "2/" and total_num reads
        // "2".
        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://127.0.0.1:18080/img/a.png");
        urls.add("http://127.0.0.1:18080/img/b.png");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("bundle_img_url", urls).putExtra("photo_list_position", 1);
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, i).setup().get();
        assertEquals("2/", ((TextView) viewer.findViewById(R.id.curr_num)).getText().toString());
        assertEquals("2", ((TextView) viewer.findViewById(R.id.total_num)).getText().toString());
    }
}
