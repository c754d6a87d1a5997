/*
 * Exercises the discover and Me tabs, login, settings, search and the music service against the
 * StandInServer. Tests start through AppRun.start(), use tab() to show a bottom tab and get its
 * fragment, and use signedIn() to leave the app as a finished login would. Server-side effects are
 * checked by reading server.store, whose JSON answers and per-user lists are keyed by name, or
 * standin.PlayerRoutes. Tests that change a shared entry such as me:user set the earlier value
 * back at their end. tearDown clears any QQ profile installed on UMShareAPI.
 */
package com.jalvinia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.jalvinia.activity.CommentReplyAct;
import com.jalvinia.activity.DanceTeamDetialActivity;
import com.jalvinia.activity.FeedBackActivity;
import com.jalvinia.activity.PhoneCheckActivity;
import com.jalvinia.activity.UserCenterActivity;
import com.jalvinia.activity.VgoodActivity;
import com.jalvinia.mediaplayer.VideoPlayerActivity;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.MainActivity;
import com.jalvinia.activity.MusicPlayerActivity;
import com.jalvinia.activity.MyCollectionActivity;
import com.jalvinia.activity.MyFollowActivity;
import com.jalvinia.activity.PhoneLoginActivity;
import com.jalvinia.activity.SearchNewActivity;
import com.jalvinia.activity.SettingActivity;
import com.jalvinia.activity.SystemMsgAct;
import com.jalvinia.activity.EditProfileActivity;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.fragment.DiscoverFragment;
import com.jalvinia.fragment.MeFragment;
import com.jalvinia.services.PlayMusicService;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.view.BeautyDialog;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.XListView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Runs after every test, passed or failed, so a QQ profile set by qqLoginLogsIn cannot make a
     * later test's QQ login succeed.
     */
    @After
    public void tearDown() {
        UMShareAPI.setTestPlatformInfo(null);
    }

    /** The tab's fragment, shown and loaded. */
    private static <T extends Fragment> T tab(MainActivity main, int index, Class<T> cls) throws Exception {
        // showTab switches the bottom tab, and settle() lets the fragment load its data. The
        // fragment is then found by class among all attached fragments, so index and cls must name
        // the same tab.
        main.showTab(index);
        AppRun.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls + " not among the tabs");
    }

    /** Signed in as the app's logins leave it: the token kept and "UPDATE_MY_PROFILE" sent. */
    private static void signedIn(MainActivity main) {
        // The token is stored before the broadcast, so whatever handles UPDATE_MY_PROFILE already
        // finds it.
        PreUtils.setString(main, "_uauth", "standin-uauth");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("UPDATE_MY_PROFILE"));
    }

    /** The counts the discover entries show. */
    private static int unread(ListView list) {
        int sum = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView num = list.getAdapter().getView(i, null, list).findViewById(R.id.msg_num);
            // Only visible badges count; a visible badge whose text is not a number throws
            // NumberFormatException.
            sum += num.getVisibility() == View.VISIBLE ? Integer.parseInt(num.getText().toString()) : 0;
        }
        return sum;
    }

    private static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        // Unlike AppRun.texts, this first measures and lays v out at 480 by 800, so a dialog, a
        // bound holder or a whole decor view has its children placed and built before the texts
        // are read.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        AppRun.texts(v, all);
        return all;
    }

    /** Discover: the badge shows from the start; a message entry asks to log in, then opens the messages, and reading them clears their count. */
    @Test
    public void discoverListsMessagesAndOpensThem() throws Exception {
        MainActivity main = AppRun.start();
        // The badge on the main screen is read before the discover tab is opened, so its count
        // comes from start-up requests alone.
        TextView badge = main.findViewById(R.id.main_msg_point);
        assertEquals(View.VISIBLE, badge.getVisibility());
        int unread = Integer.parseInt(badge.getText().toString());
        // At least the three system messages count toward the badge.
        assertTrue(unread >= 3);
        ListView list = (ListView) tab(main, 2, DiscoverFragment.class).getView().findViewById(R.id.list_view);
        // Four entries: 0 is the system messages, 1 the comment replies and 2 the likes; later
        // tests open positions 1 and 2.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("3", ((TextView) row.findViewById(R.id.msg_num)).getText().toString()); // the system messages
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.msg_num).getVisibility()); // signed out, no likes are mine

        // Signed out, an entry starts LoginActivity instead. Reading that intent consumes it, so
        // the later follow() finds the message screen.
        list.performItemClick(row, 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signedIn(main);
        AppRun.settle();
        // mine sums every visible badge once signed in, the system messages' 3 included.
        int mine = unread(list); // signed in: the likes and replies to my videos count too
        list.performItemClick(row, 0, 0);
        SystemMsgAct msgs = AppRun.follow(main, SystemMsgAct.class);
        assertEquals("系统消息", ((TextView) msgs.findViewById(R.id.toolbar_title)).getText().toString());
        XListView xlist = (XListView) msgs.findViewById(R.id.list);
        // The adapter count includes the XListView's header and footer views, so they are
        // subtracted to leave the three messages.
        assertEquals(3, xlist.getAdapter().getCount() - xlist.getHeaderViewsCount() - xlist.getFooterViewsCount());
        assertEquals(View.GONE, msgs.findViewById(R.id.konglay).getVisibility()); // no 暂无内容 over a filled list

        // opening them read them: the discover tab reloads its counts and they leave the entry; the other entries keep theirs
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.msg_num).getVisibility());
        // mine - 3: the system messages' three are gone and every other badge keeps its value.
        assertEquals(mine - 3, unread(list)); // my likes and replies stay unread
    }

    /** Me tab, signed out: a row opens login; phone + SMS code logs in and the tab shows the profile; another phone is another user. */
    @Test
    public void phoneLoginFillsTheMeTab() throws Exception {
        MainActivity main = AppRun.start();
        MeFragment me = tab(main, 3, MeFragment.class);
        // Signed out, the collection row leads to login instead of the collection.
        me.getView().findViewById(R.id.me_collection).performClick();
        LoginActivity login = AppRun.follow(main, LoginActivity.class);
        login.findViewById(R.id.phone_login).performClick();
        PhoneLoginActivity phone = AppRun.follow(login, PhoneLoginActivity.class);
        ((EditText) phone.findViewById(R.id.phone_number)).setText("13800000000");
        // yanz asks the server for an SMS code; the toast confirms the request was answered.
        phone.findViewById(R.id.yanz).performClick();
        AppRun.settle();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        ((EditText) phone.findViewById(R.id.pwd_number)).setText("0000");
        phone.findViewById(R.id.login_btn).performClick();
        AppRun.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The server rejects 0000, so no token may be stored.
        assertEquals("", PreUtils.getString(main, "_uauth", ""));

        ((EditText) phone.findViewById(R.id.pwd_number)).setText("1234");
        phone.findViewById(R.id.login_btn).performClick();
        AppRun.settle();
        // The server accepts 1234, and the token it returns is stored as _uauth.
        assertEquals("standin-uauth", PreUtils.getString(main, "_uauth", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phone.isFinishing());
        // The MeFragment from before the login must now show the new user's name without being
        // rebuilt.
        assertEquals("快乐舞者", ((TextView) me.getView().findViewById(R.id.user_name)).getText().toString());

        // A second login from a new screen with another number. The same code works, and the name
        // shown ends with that number's last four digits.
        PhoneLoginActivity other = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) other.findViewById(R.id.phone_number)).setText("13900001111");
        ((EditText) other.findViewById(R.id.pwd_number)).setText("1234");
        other.findViewById(R.id.login_btn).performClick();
        AppRun.settle();
        assertEquals("舞友1111", ((TextView) me.getView().findViewById(R.id.user_name)).getText().toString());
        // The uid preference follows the latest login.
        assertTrue(PreUtils.getInt(main, "uid", 0) > 2);
    }

    /** QQ login through the sign-in service: the profile is posted and its user (named as on QQ) is logged in. */
    @Test
    public void qqLoginLogsIn() throws Exception {
        MainActivity main = AppRun.start();
        // Signed out, the follow row also opens login.
        tab(main, 3, MeFragment.class).getView().findViewById(R.id.me_fllow).performClick();
        LoginActivity login = AppRun.follow(main, LoginActivity.class);
        // texts() lays out the decor view so the 微信登录 label is among the collected texts.
        assertTrue(texts(login.getWindow().getDecorView()).contains("微信登录"));
        login.findViewById(R.id.qq_login).performClick();
        AppRun.settle();
        // With no platform info set, the QQ button shows the toast 没有安装应用 and does not log in.
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());

        Map<String, String> qq = new HashMap<>();
        qq.put("screen_name", "QQ舞友");
        qq.put("openid", "qq-openid-1");
        qq.put("access_token", "qq-token");
        qq.put("profile_image_url", "");
        // The login receives these fields as QQ's authorised profile; profile_image_url is left
        // empty.
        UMShareAPI.setTestPlatformInfo(qq);
        login.findViewById(R.id.qq_login).performClick();
        AppRun.settle();
        // login_type takes the QQ label, and nickname takes screen_name.
        assertEquals("QQ登录", PreUtils.getString(main, "login_type", ""));
        assertEquals("QQ舞友", PreUtils.getString(main, "nickname", ""));
        assertTrue(PreUtils.getInt(main, "uid", 0) > 2);
        assertTrue(login.isFinishing());
    }

    /** Daily sign-in: the dialog opens by itself once a day; signing adds points and greys the button. */
    @Test
    public void dailySignInAddsPoints() throws Exception {
        MainActivity main = AppRun.start();
        signedIn(main);
        MeFragment me = tab(main, 3, MeFragment.class);
        // The sign-in dialog opened by itself while the tab loaded, so it is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BeautyDialog);
        // The points are read before signing, to compare after.
        int before = Integer.parseInt(((TextView) me.getView().findViewById(R.id.me_points)).getText().toString());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("签到"));
        // jifen stays hidden until the sign-in succeeds.
        assertEquals(View.GONE, dialog.findViewById(R.id.jifen).getVisibility());
        dialog.findViewById(R.id.sign_bg).performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.jifen).getVisibility());
        TextView qiandao = (TextView) me.getView().findViewById(R.id.qiandao);
        assertEquals("已签到", qiandao.getText().toString());
        assertFalse(qiandao.isEnabled());
        // One sign-in adds exactly five points to the shown total.
        assertEquals(before + 5, Integer.parseInt(((TextView) me.getView().findViewById(R.id.me_points)).getText().toString()));

        // initData reloads the tab. The latest dialog is still the same object, so no second
        // dialog opened.
        me.initData(); // a later refresh the same day does not open it again
        AppRun.settle();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    /** My collections: a video collected in the player shows with its title among the videos and songs; deleting one removes it on the server too. */
    @Test
    public void collectionsListAndDelete() throws Exception {
        MainActivity main = AppRun.start();
        signedIn(main);
        // Video 112 is opened in the player and collected there, so the collection holds it next
        // to the song already stored.
        BasePromote.toPlayVideo(main, "112"); // a video collected in the player joins the list with its title
        AppRun.follow(main, VideoPlayerActivity.class).findViewById(R.id.collection).performClick();
        AppRun.settle();
        tab(main, 3, MeFragment.class).getView().findViewById(R.id.me_collection).performClick();
        MyCollectionActivity coll = AppRun.follow(main, MyCollectionActivity.class);
        // Laying out the decor view in texts() also gives the recycler its view holders, which
        // findViewHolderForAdapterPosition below needs.
        List<String> shown = texts(coll.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("最炫民族风") && shown.contains("新舞教学112"));
        StandInServer server = AppRun.server();
        // The count is read from the server's list before deleting, so the assertions compare
        // against it rather than a fixed number.
        int videos = server.store.get("me:collection:video").getAsJsonArray().size();
        // Page 0 of the collection pager holds the videos.
        RecyclerView recycler = (RecyclerView) ((ViewPager) coll.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        assertEquals(videos - 1, server.store.get("me:collection:video").getAsJsonArray().size());
        // Both the server's list and the shown list lose exactly one video.
        assertEquals(videos - 1, recycler.getAdapter().getItemCount());
    }

    /** A team's space: its videos; follow and a flower count there; my follows list it; unfollowing removes it. */
    @Test
    public void followsListTeamsAndUsers() throws Exception {
        MainActivity main = AppRun.start();
        signedIn(main);
        // Opens team 1001's space directly, with the id passed as an int extra.
        Intent open = new Intent(main, DanceTeamDetialActivity.class).putExtra(GlobalContanst.BUNDLE_TEAM_ID, 1001);
        DanceTeamDetialActivity space = Robolectric.buildActivity(DanceTeamDetialActivity.class, open).setup().get();
        AppRun.settle();
        assertEquals("阳光舞蹈队", ((TextView) space.findViewById(R.id.team_n)).getText().toString());
        RecyclerView videos = (RecyclerView) ((ViewPager) space.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler);
        assertTrue(videos.getAdapter().getItemCount() >= 2);
        // The first video stored for team 1001 is compared with the tile bound at position 0, so
        // the list must keep the server's order.
        JsonObject first = AppRun.server().store.get("videos:1001").getAsJsonArray().get(0).getAsJsonObject();
        RecyclerView.ViewHolder tile = videos.getAdapter().createViewHolder(videos, 0);
        videos.getAdapter().bindViewHolder(tile, 0); // a tile shows its title and date
        List<String> words = texts(tile.itemView);
        // The tile shows only the first ten characters of datetime.
        assertTrue(words.toString(), words.contains(first.get("title").getAsString()) && words.contains(first.get("datetime").getAsString().substring(0, 10)));
        // The flowers text is 鲜花, a space and the count; substring(3) skips those three
        // characters. The expected text after one gift adds one, so 鲜花 7 gives 鲜花 8.
        String flowers = "鲜花 " + (Integer.parseInt(((TextView) space.findViewById(R.id.flowers)).getText().toString().substring(3)) + 1);
        // the follow rings the phone's default ringtone
        ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        space.findViewById(R.id.guanzhu).performClick();
        space.findViewById(R.id.songhua).performClick();
        AppRun.settle();
        // The space is built again so the fans and flowers come from a new server answer, not from
        // changes the old screen made locally.
        space = Robolectric.buildActivity(DanceTeamDetialActivity.class, open).setup().get();
        AppRun.settle();
        // 粉丝 1: the follow counted once.
        assertEquals("粉丝 1", ((TextView) space.findViewById(R.id.fans)).getText().toString());
        assertEquals(flowers, ((TextView) space.findViewById(R.id.flowers)).getText().toString());

        tab(main, 3, MeFragment.class).getView().findViewById(R.id.me_fllow).performClick();
        MyFollowActivity follow = AppRun.follow(main, MyFollowActivity.class);
        List<String> shown = texts(follow.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("阳光舞蹈队") && shown.contains("舞友小红"));
        RecyclerView teams = (RecyclerView) ((ViewPager) follow.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler);
        // The team's row is found by its text. findViewHolderForAdapterPosition returns null for a
        // row that has not been laid out, which the texts() call above prevents.
        for (int i = 0; i < teams.getAdapter().getItemCount(); i++) {
            View row = teams.findViewHolderForAdapterPosition(i).itemView;
            if (texts(row).contains("阳光舞蹈队")) {
                row.findViewById(R.id.v_more).performClick();
                break;
            }
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        // The server's team follow list must no longer hold an entry whose uid is 1001; the check
        // is made on the JSON text.
        assertFalse(AppRun.server().store.get("me:follow:team").toString().contains("\"uid\":\"1001\""));
    }

    /** Comments on my videos: reply inline; the row shows "已回复" and the reply reaches the video's comments. */
    @Test
    public void commentReplyPostsToTheVideo() throws Exception {
        MainActivity main = AppRun.start();
        signedIn(main);
        ListView list = (ListView) tab(main, 2, DiscoverFragment.class).getView().findViewById(R.id.list_view);
        // Discover position 1 is the comment replies; the item listener is reached with a null
        // view.
        list.performItemClick(null, 1, 1);
        CommentReplyAct replies = AppRun.follow(main, CommentReplyAct.class);
        XListView xlist = (XListView) replies.findViewById(R.id.list);
        // The first data row comes after the header views, so its position is
        // getHeaderViewsCount().
        View row = xlist.getAdapter().getView(xlist.getHeaderViewsCount(), null, xlist);
        // The reply box stays INVISIBLE until a row's reply button is tapped.
        assertEquals(View.INVISIBLE, replies.findViewById(R.id.comment_layout).getVisibility());
        row.findViewById(R.id.rly_btn).performClick();
        assertEquals(View.VISIBLE, replies.findViewById(R.id.comment_layout).getVisibility());
        ((EditText) replies.findViewById(R.id.comment_edit)).setText("谢谢舞友");
        replies.findViewById(R.id.comment_btn).performClick();
        AppRun.settle();
        // Passing the old row as convertView rebinds the same view with the updated item.
        row = xlist.getAdapter().getView(xlist.getHeaderViewsCount(), row, xlist);
        assertEquals("已回复", ((TextView) row.findViewById(R.id.rly_btn)).getText().toString());
        // PlayerRoutes.comments is keyed by video id, and the reply must be among video 1's
        // comments.
        assertTrue(standin.PlayerRoutes.comments.get("1").toString().contains("谢谢舞友"));
        // the server keeps the reply: the list opened again still shows it
        xlist = (XListView) Robolectric.buildActivity(CommentReplyAct.class).setup().get().findViewById(R.id.list);
        AppRun.settle();
        row = xlist.getAdapter().getView(xlist.getHeaderViewsCount(), null, xlist);
        assertEquals("已回复", ((TextView) row.findViewById(R.id.rly_btn)).getText().toString());
    }

    /** Likes on my videos: a row opens the liked video (its video id, not the message id). */
    @Test
    public void likeOpensTheLikedVideo() throws Exception {
        MainActivity main = AppRun.start();
        signedIn(main);
        ListView list = (ListView) tab(main, 2, DiscoverFragment.class).getView().findViewById(R.id.list_view);
        // Discover position 2 is the likes.
        list.performItemClick(null, 2, 2);
        VgoodActivity likes = AppRun.follow(main, VgoodActivity.class);
        XListView xlist = (XListView) likes.findViewById(R.id.list);
        // Taps the first data row, which comes after the header views.
        xlist.performItemClick(null, xlist.getHeaderViewsCount(), 0);
        Intent play = shadowOf(likes).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("videoId"));
    }

    /** Bind phone from the Me tab: SMS code, then the button turns to "已绑定". */
    @Test
    public void bindPhoneFromMeTab() throws Exception {
        MainActivity main = AppRun.start();
        signedIn(main);
        MeFragment me = tab(main, 3, MeFragment.class);
        me.getView().findViewById(R.id.bind_phone).performClick();
        PhoneCheckActivity check = AppRun.follow(main, PhoneCheckActivity.class);
        // The bind screen is opened with user_type uid.
        assertEquals("uid", check.getIntent().getStringExtra("user_type"));
        ((EditText) check.findViewById(R.id.phone_number)).setText("13800000000");
        check.findViewById(R.id.yanz).performClick();
        AppRun.settle();
        ((EditText) check.findViewById(R.id.pwd_number)).setText("1234");
        check.findViewById(R.id.login_btn).performClick();
        AppRun.settle();
        // A correct code finishes the bind screen, and the Me tab's button then reads 已绑定.
        assertTrue(check.isFinishing());
        TextView bind = (TextView) me.getView().findViewById(R.id.bind_phone);
        assertEquals("已绑定", bind.getText().toString());
        // Sets the server's stored user back to unbound for later tests.
        AppRun.server().store.get("me:user").getAsJsonObject().addProperty("is_bind_phone", false);
    }

    /** Edit profile from the Me tab header: the new nickname and a picked avatar are saved and shown; my space shows the new name above its pages (my videos: MediaTest). */
    @Test
    public void editProfileRenames() throws Exception {
        MainActivity main = AppRun.start();
        signedIn(main);
        MeFragment me = tab(main, 3, MeFragment.class);
        me.getView().findViewById(R.id.pro_bck).performClick();
        EditProfileActivity edit = AppRun.follow(main, EditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.edit_nickname)).setText("");
        edit.findViewById(R.id.right_tx).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_nickname)).setText("广场舞王");
        edit.findViewById(R.id.avatar_tx).performClick();
        // The avatar button starts the image picker for a result; the picker never runs, and its
        // result is supplied below.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        // A 64 by 64 PNG written to the cache directory serves as the picked image.
        File picked = new File(edit.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = picked.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // receiveResult delivers the picker's result code and a list of one ImageItem, as the
        // picker would on return.
        shadowOf(edit).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        edit.findViewById(R.id.right_tx).performClick();
        AppRun.settle();
        assertTrue(edit.isFinishing());
        assertEquals("广场舞王", ((TextView) me.getView().findViewById(R.id.user_name)).getText().toString());
        Drawable avatar = ((ImageView) me.getView().findViewById(R.id.head_photo)).getDrawable();
        // A width of 64 ties the shown avatar to the picked file.
        assertEquals(64, ((BitmapDrawable) avatar).getBitmap().getWidth());
        // The uid preference is set to 1 before my space is opened.
        PreUtils.setInt(main, "uid", 1);
        me.getView().findViewById(R.id.me_zone).performClick();
        UserCenterActivity space = AppRun.follow(main, UserCenterActivity.class);
        assertTrue(texts(space.getWindow().getDecorView()).contains("广场舞王"));
        // A positive height shows the pages were laid out below the header.
        assertTrue(space.findViewById(R.id.viewpager).getHeight() > 0); // the pages show below the header
        // Sets the server's nickname back for later tests.
        AppRun.server().store.get("me:user").getAsJsonObject().addProperty("nickname", "快乐舞者");
    }

    /** Settings: five taps on the title open the server switch (writes BASE_URL / USER_BASE_URL); logging out. */
    @Test
    public void settingsServerSwitchWritesUrls() throws Exception {
        MainActivity main = AppRun.start();
        tab(main, 3, MeFragment.class).getView().findViewById(R.id.me_setting).performClick();
        SettingActivity setting = AppRun.follow(main, SettingActivity.class);
        assertTrue(texts(setting.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("清除缓存", "意见反馈", "检查更新")));
        View title = setting.findViewById(R.id.toolbar_title);
        // Four taps open nothing, which the null latest dialog shows; the fifth opens the server
        // switch sheet.
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        title.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's list is found by searching its views. Item 1 must write both base URLs, the
        // v2 and the v1 path of one host.
        ListView items = findList(sheet.getWindow().getDecorView());
        items.performItemClick(null, 1, 1);
        assertEquals("http://user.test-host.example:9808/api/v2", PreUtils.getString(setting, "BASE_URL", ""));
        assertEquals("http://user.test-host.example:9808/api/v1", PreUtils.getString(setting, "USER_BASE_URL", ""));

        // log out: the settings are cleared but the login type is kept for the quick re-login
        PreUtils.setString(setting, "_uauth", "standin-uauth");
        PreUtils.setString(setting, "login_type", "QQ登录");
        setting.findViewById(R.id.setting_logout).performClick();
        // Tapping tv_cancel in the logout dialog completes the logout, as the assertions below
        // show.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("", PreUtils.getString(setting, "_uauth", ""));
        assertEquals("QQ登录", PreUtils.getString(setting, "login_type", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings' update check: a newer release on the server is offered with its notice, and its package downloads. */
    @Test
    public void updateCheckOffersTheUpdate() throws Exception {
        MainActivity main = AppRun.start();
        tab(main, 3, MeFragment.class).getView().findViewById(R.id.me_setting).performClick();
        SettingActivity setting = AppRun.follow(main, SettingActivity.class);
        // setting_check asks the server for the latest release; its answer opens the
        // MaterialDialog read below.
        setting.findViewById(R.id.setting_check).performClick();
        AppRun.settle();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("99广场舞更新提示", offer.getTitleView().getText().toString());
        assertEquals("新版本2.0：舞曲专辑分最新、最热", offer.getContentView().getText().toString());

        // 立即更新: the package downloads whole (then this app's signer check refuses its few bytes)
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        // Only the progress text is checked; 100% shows the whole package arrived.
        assertEquals("正在更新版本：100%", ((TextView) setting.findViewById(R.id.download_state)).getText().toString());
    }

    /** Feedback from settings: the list shows earlier answers; a sent message joins the list. */
    @Test
    public void feedbackSendsAndLists() throws Exception {
        MainActivity main = AppRun.start();
        signedIn(main);
        tab(main, 3, MeFragment.class).getView().findViewById(R.id.me_setting).performClick();
        SettingActivity setting = AppRun.follow(main, SettingActivity.class);
        setting.findViewById(R.id.setting_feedback).performClick();
        FeedBackActivity feedback = AppRun.follow(setting, FeedBackActivity.class);
        ListView list = (ListView) feedback.findViewById(R.id.feed_list);
        // before counts the earlier answers, and row 0 must show one of them.
        int before = list.getAdapter().getCount();
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("感谢建议，我们会尽快增加。"));
        ((EditText) feedback.findViewById(R.id.comment_write)).setText("舞曲能下载到手机吗");
        feedback.findViewById(R.id.feed_submit).performClick();
        AppRun.settle();
        // The sent message adds exactly one row once the server has answered.
        assertEquals(before + 1, list.getAdapter().getCount());
    }

    /** Search from the main screen: a keyword searches videos, teams and songs; cleared, the history covers the results; a history row searches its own word, also after a delete. */
    @Test
    public void searchFindsTeams() throws Exception {
        MainActivity main = AppRun.start();
        main.findViewById(R.id.main_search).performClick();
        SearchNewActivity search = AppRun.follow(main, SearchNewActivity.class);
        // Before any search, the result tabs are hidden.
        assertEquals(View.GONE, search.findViewById(R.id.tabLayout).getVisibility());
        ((EditText) search.findViewById(R.id.search_content)).setText("红枫");
        // Two searches in a row leave two words in the history. Only the second is settled, and
        // its word ends up in searchWords.
        search.findViewById(R.id.search_btn).performClick();
        ((EditText) search.findViewById(R.id.search_content)).setText("阳光");
        search.findViewById(R.id.search_btn).performClick();
        AppRun.settle();
        assertEquals(View.GONE, search.findViewById(R.id.layout).getVisibility()); // the history pane gives way to the results
        assertEquals(View.VISIBLE, search.findViewById(R.id.tabLayout).getVisibility());
        ViewPager pager = (ViewPager) search.findViewById(R.id.vp_viewPager);
        // Page 1 of the results is the teams.
        pager.setCurrentItem(1);
        AppRun.settle();
        List<String> shown = texts(pager);
        assertTrue(shown.toString(), shown.contains("阳光舞蹈队"));
        // searchWords on the application holds the last searched word.
        assertEquals("阳光", JalviNiaApplication.getInstance().searchWords);

        search.findViewById(R.id.microphone).performClick(); // history, newest first: 阳光, 红枫
        View pane = search.findViewById(R.id.layout), decor = search.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800); // the history covers the results: their box, drawn above them
        // Top and height are compared as one string so the failure message shows both; the pane
        // must fill exactly the pager's box.
        assertEquals(pager.getTop() + " " + pager.getHeight(), pane.getTop() + " " + pane.getHeight());
        // A later child index is drawn later, so the history pane lies over the results.
        assertTrue(((ViewGroup) pane.getParent()).indexOfChild(pane) > ((ViewGroup) pane.getParent()).indexOfChild(pager));
        ListView history = search.findViewById(R.id.search_his_lv);
        // Deleting row 0, 阳光, moves 红枫 to row 0, so tapping row 0 must search 红枫.
        history.getAdapter().getView(0, null, history).findViewById(R.id.del).performClick();
        history.performItemClick(null, 0, 0);
        assertEquals("红枫", JalviNiaApplication.getInstance().searchWords);
    }

    /** A song found by search opens the music player, which plays it and can add it to my collection. */
    @Test
    public void searchedSongPlaysAndIsCollected() throws Exception {
        // Only the server is prepared; the search screen is built directly, without a main screen.
        AppRun.server();
        SearchNewActivity search = Robolectric.buildActivity(SearchNewActivity.class).setup().get();
        PreUtils.setString(search, "_uauth", "standin-uauth");
        ((EditText) search.findViewById(R.id.search_content)).setText("小苹果");
        search.findViewById(R.id.search_btn).performClick();
        ViewPager pager = (ViewPager) search.findViewById(R.id.vp_viewPager);
        // Page 2 is the songs. texts(pager) lays the pager out so its pages' recyclers have view
        // holders.
        pager.setCurrentItem(2);
        AppRun.settle();
        texts(pager);
        RecyclerView songs = null;
        // The songs page is picked by its adapter's class name, because a ViewPager's children
        // need not be in page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            RecyclerView r = (RecyclerView) page.findViewById(R.id.recycler);
            if (r != null && r.getAdapter() != null && r.getAdapter().getClass().getSimpleName().equals("SearchMusicAdapter")) {
                songs = r;
            }
        }
        // songs stays null if no page used SearchMusicAdapter, and this call then throws.
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        MusicPlayerActivity player = AppRun.follow(search, MusicPlayerActivity.class);
        Intent service = shadowOf(player).getNextStartedService();
        assertEquals(PlayMusicService.class.getName(), service.getComponent().getClassName());
        // The player passes the song's URL, built on the server base, to PlayMusicService as
        // playUrl.
        assertEquals(StandInServer.BASE + "/static/music/12.mp3", service.getStringExtra("playUrl"));
        player.findViewById(R.id.collection).performClick();
        AppRun.settle();
        // Collecting needs the token set above; success shows a toast and adds the song to the
        // server's list.
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.server().store.get("me:collection:song").toString().contains("小苹果"));
    }

    /** Music service: plays the song, reports its length, and the screens' broadcast pauses and resumes it. */
    @Test
    public void musicServicePlaysAndToggles() throws Exception {
        String url = StandInServer.BASE + "/static/music/11.mp3";
        // ShadowMediaPlayer must know this URL's media, here 200000 ms long, or preparing it
        // fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(200000, 0));
        Intent play = new Intent().putExtra("playUrl", url).putExtra("musicName", "最炫民族风");
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        ServiceController<PlayMusicService> service = Robolectric.buildService(PlayMusicService.class, play).create().startCommand(0, 1);
        AppRun.settle();
        JalviNiaApplication app = JalviNiaApplication.getInstance();
        assertTrue(app.isPlaying);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent total = null;
        // Keeps the last TOTAL_TIME broadcast; its extra must carry the 200000 ms registered
        // above.
        for (Intent i : sent) {
            if (GlobalContanst.TOTAL_TIME.equals(i.getAction())) {
                total = i;
            }
        }
        assertEquals(200000, total.getIntExtra("TOTAL_TIME", 0));
        // ACTION_PLAY_MUSIC toggles: the first sends pauses the song and the second resumes it.
        // ACTION_STOP_MUSIC then stops it.
        app.sendBroadcast(new Intent(GlobalContanst.ACTION_PLAY_MUSIC));
        AppRun.settle();
        assertFalse(app.isPlaying);
        app.sendBroadcast(new Intent(GlobalContanst.ACTION_PLAY_MUSIC));
        AppRun.settle();
        assertTrue(app.isPlaying);
        app.sendBroadcast(new Intent(GlobalContanst.ACTION_STOP_MUSIC));
        AppRun.settle();
        assertFalse(app.isPlaying);
        // Destroys the service so its player does not outlive the test.
        service.destroy();
    }

    /**
     * Depth-first, returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
