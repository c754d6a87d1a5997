/*
 * Robolectric tests that drive the app's video flows through its screens: picking music, recording
 * a take, saving and deleting drafts, choosing a camera background, composing a frame over a phone
 * video, and publishing, deleting and team-sharing an uploaded video. Most tests start from the
 * main screen with AppRun.start, and two build a single activity directly. Each then clicks views
 * as a user would and checks views, toasts, started intents, or the JSON store of the server
 * returned by AppRun.server. The static helpers chain in order: openMusic opens the music picker,
 * openRecorder picks its first row into the recorder, and recordTake records a take and returns
 * its preview. Camera, media player and media extractor shadows are primed before the code that
 * reads them runs.
 */
package com.jalvinia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.activity.LocalVideoActivity;
import com.jalvinia.activity.MainActivity;
import com.jalvinia.activity.NewUploadVideoActivity;
import com.jalvinia.activity.NewUploadVideoWithHeadActivity;
import com.jalvinia.activity.UploadVideoActivity;
import com.jalvinia.activity.UserCenterActivity;
import com.jalvinia.adapter.UploadVideoListAdapter;
import com.jalvinia.db.videouploaddb.VideoDraft;
import com.jalvinia.db.videouploaddb.VideoDraftDaoImpl;
import com.jalvinia.fragment.VideoTypleDialogFragment;
import com.jalvinia.utils.FileUtilLM;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.videoshoot.AppGlobal;
import com.jalvinia.videoshoot.ui.DraftActivity;
import com.jalvinia.videoshoot.ui.VideoMusicAcitivity;
import com.jalvinia.videoshoot.ui.VideoRecordActivity;
import com.jalvinia.videoshoot.ui.VideoRecordPreviewActivity;
import com.jalvinia.videoshoot.view.LyricView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdk.ui.CenterPreview;

import standin.StandInServer;
import transcoder.engine.EffectLayer;
import transcoder.engine.displayObject.AnimationBitmap;
import transcoder.format.Size;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric's simulated Android framework, so the looper, toasts, dialogs and started
 * intents are shadows the tests can advance and read.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** The create button's dialog: 拍摄 opens the music picker, which lists the server's music; 试听 plays one. */
    @Test
    public void createShootListsMusic() throws Exception {
        // Row 1 is checked here, while openRecorder and recordTake use row 0 for recording.
        VideoMusicAcitivity music = openMusic(AppRun.start());
        // The adapter of myscrolllistview is asked directly for its rows, so the list does not
        // need to be laid out.
        ListView net = (ListView) music.findViewById(R.id.myscrolllistview);
        assertEquals(3, net.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        // getView builds a fresh row for position 1, and its texts are gathered into the list that
        // the next line checks.
        AppRun.texts(net.getAdapter().getView(1, null, net), texts);
        assertTrue(texts.toString(), texts.contains("小苹果"));
        // A second fresh row is built for the click, because the try_layout listener is attached
        // to the row view that getView returns.
        net.getAdapter().getView(1, null, net).findViewById(R.id.try_layout).performClick(); // 试听
        Intent play = shadowOf(music).getNextStartedService();
        // Started service intents are read in start order, and any whose action is not action_play
        // is skipped until the first play intent.
        while (play != null && !"action_play".equals(play.getAction())) { // action_stop etc. come first
            play = shadowOf(music).getNextStartedService();
        }
        assertEquals("小苹果", play.getStringExtra("musicName"));
        // Only the end of the URL is checked, so the server's base address can differ.
        assertTrue(play.getStringExtra("playUrl").endsWith("/static/media/music/22.mp3"));
    }

    /** 拍同款: the music downloads, the camera records to it, the take is saved as a draft. */
    @Test
    public void recordToMusicAndSaveDraft() throws Exception {
        // recordTake ends on the preview screen of the recorded take.
        VideoRecordPreviewActivity preview = recordTake(AppRun.start());
        List<String> words = new ArrayList<>();
        AppRun.texts(preview.getWindow().getDecorView(), words);
        // A width above zero shows the 存草稿 button was laid out, not merely present in the view
        // tree.
        assertTrue(words.toString(), words.contains("存草稿") && preview.findViewById(R.id.camera_save_dragt).getWidth() > 0);
        preview.findViewById(R.id.camera_save_dragt).performClick();
        DraftActivity drafts = AppRun.follow(preview, DraftActivity.class);
        ListView list = (ListView) drafts.findViewById(R.id.listView);
        // Exactly one row is expected: the take just saved.
        assertEquals(1, list.getAdapter().getCount());
        // With a row present the empty placeholder is hidden, and the bottom controls stay hidden
        // until delete mode is turned on, as deleteCheckedDrafts does with del.
        assertEquals(View.GONE, drafts.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, drafts.findViewById(R.id.buttom_control).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.stop).getVisibility()); // a draft offers 发送, not 暂停
        assertEquals(View.VISIBLE, row.findViewById(R.id.sendpc).getVisibility());
        List<String> texts = new ArrayList<>();
        AppRun.texts(row, texts);
        // The row's first text is the file name, which starts with the music name and ends in
        // .mp4.
        assertTrue(texts.toString(), texts.get(0).startsWith("最炫民族风") && texts.get(0).endsWith(".mp4"));
        // A non-empty file shows that the recording, fed with camera frames in recordTake,
        // produced data.
        assertTrue("recorded", new File(((VideoDraft) list.getAdapter().getItem(0)).getFile()).length() > 0);
    }

    /** 背景: the server's backgrounds; a tapped one downloads and lies over the camera preview. */
    @Test
    public void cameraBackgroundDownloadsAndShows() throws Exception {
        VideoRecordActivity record = openRecorder(AppRun.start());
        View start = record.findViewById(R.id.camera_start_pause); // under the preview, on screen
        int[] at = new int[2];
        start.getLocationInWindow(at);
        // The start button's bottom edge, its y in the window plus its height, must fall within
        // the decor view's height, so the preview does not push it off screen.
        assertTrue(start.getHeight() > 0 && at[1] + start.getHeight() <= record.getWindow().getDecorView().getHeight());
        assertTrue(record.findViewById(R.id.camera_zhengfan).getWidth() > 0); // the camera controls beside it keep their size
        record.findViewById(R.id.camera_bg).performClick();
        AppRun.settle();
        // The background dialog is looked up by its fragment tag once the click has settled.
        DialogFragment dialog = (DialogFragment) record.getSupportFragmentManager().findFragmentByTag("VideoRecordCameraBGDialogFragment");
        RecyclerView grid = (RecyclerView) dialog.getDialog().findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // The count is 3: one "none" entry at position 0, then the server's two backgrounds at 1
        // and 2.
        assertEquals(1 + 2, adapter.getItemCount()); // "none" first, then the server's two
        // The RecyclerView is not laid out here, so a holder for position 1, the first server
        // background, is created and bound by hand; clicking its itemView runs the listener a tap
        // would.
        RecyclerView.ViewHolder row = adapter.createViewHolder(grid, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        AppRun.settle();
        // The chosen background is shown: its selection marker is visible and borderContainer
        // holds a drawable.
        assertEquals(View.VISIBLE, record.findViewById(R.id.camera_bg_select).getVisibility());
        assertTrue(((ImageView) record.findViewById(R.id.borderContainer)).getDrawable() != null);

        // lyrics while recording: none before the first line's time, and a new take starts them over
        LyricView lyrics = record.findViewById(R.id.lyricView);
        // Two lines, at 1.00 s and 2.00 s, in [mm:ss.xx] tags.
        lyrics.setLyric("[00:01.00]第一句[00:02.00]第二句");
        try {
            lyrics.startPlay();
            // After 500 ms neither line's time has come, so the text is empty.
            assertEquals("", lyricAfter(lyrics, 500));
            // At 2500 ms in total, 500 plus 2000, the second line's 2 s mark has passed.
            assertEquals("第二句", lyricAfter(lyrics, 2000));
            lyrics.stopPlay();
            // Stopping and starting again resets the timing: 1500 ms in is past the first line's 1
            // s but before the second line's 2 s.
            lyrics.startPlay();
            assertEquals("第一句", lyricAfter(lyrics, 1500));
        } finally {
            // Playback is stopped and the global text animation models are cleared even when an
            // assertion fails, so later tests do not inherit them.
            lyrics.stopPlay();
            AppGlobal.textAnimationModels = null;
        }
    }

    /**
     * Waits in real time rather than advancing the looper clock, then runs the main looper's
     * pending tasks so that any posted text update has landed before the text is read.
     */
    private static String lyricAfter(LyricView lyrics, long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper();
        return lyrics.getText().toString();
    }

    /**
     * 上传 a phone video with a frame: the frame downloads, then is composed over the video on a
     * worker thread. ShadowMediaExtractor selects one track at a time (the engine reads video and
     * audio together), so here the compose stops at once and the job ends in its failure report.
     */
    @Test
    public void uploadPhoneVideoWithFrame() throws Exception {
        MainActivity main = AppRun.start();
        // The _uauth preference is set before the flow, so the server requests carry a signed-in
        // user; publishNeedsTitleAndLogin shows that an upload fails without one.
        PreUtils.setString(main, "_uauth", "standin-uauth");
        // The create button shows the videoType dialog, and its img_upload icon leads to the local
        // video list.
        main.findViewById(R.id.main_create).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("videoType")).getDialog().findViewById(R.id.img_upload).performClick();
        // A 1024-byte file of zeros is enough, because the extractor and player shadows below
        // answer for this path instead of its content.
        File video = new File(FileUtilLM.getCameraOutPath(), "phone.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[1024]);
        LocalVideoActivity local = AppRun.follow(main, LocalVideoActivity.class);
        // The extractor's tracks are keyed by a DataSource built from the file's path as a Uri, so
        // reads of that path get these tracks.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath()), null);
        // One 320x240 AVC video track and one stereo 48 kHz AAC track, each with 2048 bytes of
        // sample data and a maximum input size of 512.
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 320, 240);
        avc.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 512);
        ShadowMediaExtractor.addTrack(source, avc, new byte[2048]);
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        aac.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 512);
        ShadowMediaExtractor.addTrack(source, aac, new byte[2048]);
        // The media player reports a 2000 ms duration for this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Calling the selection callback directly skips the chooser screen.
        local.onFileSelection(null, video); // as the file chooser does (the shadow gallery takes no file paths)
        NewUploadVideoActivity frame = AppRun.follow(local, NewUploadVideoActivity.class);
        RecyclerView grid = (RecyclerView) frame.findViewById(R.id.bg_recyclerview);
        // Binding and clicking position 1 chooses a frame, as in the camera background grid.
        RecyclerView.ViewHolder row = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(1));
        grid.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        AppRun.settle();
        // right_tx moves on from the frame screen, and on the head screen the same id starts the
        // compose.
        frame.findViewById(R.id.right_tx).performClick();
        NewUploadVideoWithHeadActivity head = AppRun.follow(frame, NewUploadVideoWithHeadActivity.class);
        head.findViewById(R.id.right_tx).performClick();
        // Up to 30 settle rounds, stopping as soon as the failure toast appears, because the
        // compose runs off the main thread and one round may not be enough.
        for (int i = 0; i < 30 && !"合成出错，请重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppRun.settle();
        }
        assertEquals("合成出错，请重试", ShadowToast.getTextOfLatestToast());

        // a frame layer's bitmap is placed at its position in frame pixels, whatever its scale
        AnimationBitmap overlay = new AnimationBitmap();
        overlay.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        overlay.size = new Size(20, 40);
        overlay.position = new Point(5, 10);
        overlay.animations = new ArrayList<>();
        EffectLayer layer = new EffectLayer();
        layer.animationBitmaps = new ArrayList<>();
        layer.animationBitmaps.add(overlay);
        Matrix[] drawn = new Matrix[1];
        // This canvas records the matrix passed to drawBitmap instead of drawing, and keeps the
        // one from the last call.
        layer.drawCanvas(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn[0] = matrix;
            }
        }, 0);
        float[] values = new float[9];
        // getValues fills the 3x3 matrix row by row, and MTRANS_X and MTRANS_Y are its translation
        // entries, which must be exactly 5 and 10 with zero tolerance.
        drawn[0].getValues(values);
        assertEquals(5f, values[Matrix.MTRANS_X], 0f);
        assertEquals(10f, values[Matrix.MTRANS_Y], 0f);
    }

    /** 下一步 without an intro goes to 发布: the take is uploaded to Qiniu and recorded on the server; it shows in 我的视频, where a long press deletes it; a playable one is shared with my team and withdrawn. */
    @Test
    public void publishRecordedVideo() throws Exception {
        MainActivity main = AppRun.start();
        PreUtils.setString(main, "_uauth", "standin-uauth");
        // Pointing UPLOAD_URL at StandInServer.BASE makes both the file upload and the video
        // record land in the same server's store.
        PreUtils.setString(main, "UPLOAD_URL", StandInServer.BASE); // Qiniu's upload host: the stand-in
        VideoRecordPreviewActivity preview = recordTake(main);
        // 下一步 on the preview goes to the head screen, whose right_tx leads on to the publish form.
        preview.findViewById(R.id.camera_next).performClick();
        NewUploadVideoWithHeadActivity head = AppRun.follow(preview, NewUploadVideoWithHeadActivity.class);
        head.findViewById(R.id.right_tx).performClick();
        UploadVideoActivity upload = AppRun.follow(head, UploadVideoActivity.class);
        EditText title = (EditText) upload.findViewById(R.id.video_title);
        // The title is prefilled with the music name, then replaced with a new one.
        assertEquals("最炫民族风", title.getText().toString());
        title.setText("晨练广场舞");
        upload.findViewById(R.id.upload_btn).performClick();
        // The upload completes asynchronously, so the test settles until the screen finishes, for
        // at most 100 rounds.
        for (int i = 0; i < 100 && !upload.isFinishing(); i++) {
            AppRun.settle();
        }
        // The upload screen must finish with result code 101.
        assertEquals(101, shadowOf(upload).getResultCode());
        // The last entry of media:uploads is this video: its title is the edited one, the music
        // name carries over, and its key starts with video/.
        JsonArray uploads = AppRun.server().store.get("media:uploads").getAsJsonArray();
        JsonObject video = uploads.get(uploads.size() - 1).getAsJsonObject();
        assertEquals("晨练广场舞", video.get("title").getAsString());
        assertEquals("最炫民族风", video.get("music_name").getAsString());
        assertTrue(video.get("key").getAsString().startsWith("video/"));

        // Setting uid 1 and sending UPDATE_MY_PROFILE prepare the signed-in profile before tab 3
        // opens the personal area.
        PreUtils.setInt(main, "uid", 1); // the user of standin-uauth
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("UPDATE_MY_PROFILE")); // as the app's logins do
        main.showTab(3);
        AppRun.settle();
        main.findViewById(R.id.me_zone).performClick();
        UserCenterActivity space = AppRun.follow(main, UserCenterActivity.class);
        // The first page of the ViewPager holds the user's video list.
        RecyclerView videos = (RecyclerView) ((ViewPager) space.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler);
        assertTrue(videos.getAdapter() instanceof UploadVideoListAdapter);
        // Measuring and laying out at 480x800 makes the RecyclerView create its holders, so the
        // holder for position 0 can be found.
        videos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 480, 800);
        View first = videos.findViewHolderForAdapterPosition(0).itemView;
        List<String> shown = new ArrayList<>();
        AppRun.texts(first, shown);
        assertTrue(shown.toString(), shown.contains("晨练广场舞"));
        // A long press asks whether to delete, and the dialog's positive button confirms it.
        first.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(video.has("deleted"));

        // in a team, my playable video is shared with it (同步到), then withdrawn (撤销)
        standin.TeamRoutes.teamOf.put("1", "1001");
        try {
            main.findViewById(R.id.me_zone).performClick();
            // The personal area is opened again, so its list loads with the team now set.
            videos = (RecyclerView) ((ViewPager) AppRun.follow(main, UserCenterActivity.class).findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler);
            // Two steps run in order: sharing, with the button reading 同步到 and the toast 同步成功,
            // then withdrawing, with 撤销 and 撤销成功.
            for (String[] step : new String[][]{{"同步到", "同步成功"}, {"撤销", "撤销成功"}}) {
                videos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                videos.layout(0, 0, 480, 800);
                TextView sync = null;
                // The first row whose sycn button is visible is taken, and rows without it are
                // skipped.
                for (int i = 0; sync == null; i++) { // my video that plays: the one with the button
                    View button = videos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.sycn);
                    sync = button.getVisibility() == View.VISIBLE ? (TextView) button : null;
                }
                assertEquals(step[0], sync.getText().toString());
                sync.performClick();
                // tv_exit in the confirmation dialog carries out the action.
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
                AppRun.settle();
                assertEquals(step[1], ShadowToast.getTextOfLatestToast());
                // After sharing, videos:1001 holds an entry with uid "1"; after withdrawing, it
                // holds none.
                assertEquals(step[0].equals("同步到"), AppRun.server().store.get("videos:1001").toString().contains("\"uid\":\"1\""));
            }
        } finally {
            standin.TeamRoutes.teamOf.remove("1");
        }
    }

    /** Publishing needs a title and a signed-in user (the server gives no upload token otherwise). */
    @Test
    public void publishNeedsTitleAndLogin() throws Exception {
        // AppRun.server() is called first so that the server is there for the token request, while
        // this test stores no _uauth.
        AppRun.server();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class)
                .setAction("SelectedAction_video").putExtra("selectItem", video.getPath());
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
        // With an empty title the click stops at a toast.
        upload.findViewById(R.id.upload_btn).performClick();
        assertEquals("请输入视频标题", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.video_title)).setText("标题");
        upload.findViewById(R.id.upload_btn).performClick();
        AppRun.settle();
        // Without a login the upload token request fails, and the button text is back to 发布.
        assertEquals("获取上传凭证失败", ShadowToast.getTextOfLatestToast());
        assertEquals("发布", ((TextView) upload.findViewById(R.id.upload_btn)).getText().toString());
    }

    /** Deleting the checked drafts (rows 0 and 2 of 3) removes those rows and their files, not others. */
    @Test
    public void deleteCheckedDrafts() throws Exception {
        VideoDraftDaoImpl dao = new VideoDraftDaoImpl(RuntimeEnvironment.getApplication());
        // Existing drafts are counted first; the test expects the three new ones to follow them at
        // positions before, before+1 and before+2.
        int before = dao.findAll().size();
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            File f = new File(FileUtilLM.getCameraOutPath(), name);
            java.nio.file.Files.write(f.toPath(), new byte[]{1});
            files.add(f);
            // Each draft points at a one-byte file, so the deletion of its file can be checked.
            dao.add(new VideoDraft(null, name, f.getPath()));
        }
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.listView);
        // del turns on delete mode, which shows the bottom controls.
        drafts.findViewById(R.id.del).performClick();
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.buttom_control).getVisibility());
        // Clicking positions before and before+2 checks a.mp4 and c.mp4; the view argument is
        // passed as null.
        list.performItemClick(null, before, before);
        list.performItemClick(null, before + 2, before + 2);
        drafts.findViewById(R.id.shanchu).performClick();
        // Of the three, only b.mp4 remains, now at position before, and only its file still
        // exists.
        assertEquals(before + 1, list.getAdapter().getCount());
        assertEquals("b.mp4", ((VideoDraft) list.getAdapter().getItem(before)).getName());
        assertTrue(!files.get(0).exists() && files.get(1).exists() && !files.get(2).exists());
    }

    /** Main → 拍摄 → first music row's 拍同款 → recorded (stops itself at the music's end) → preview. */
    static VideoRecordPreviewActivity recordTake(MainActivity main) throws Exception {
        // A back camera with orientation 90 is registered as camera 0, so the recorder has a
        // camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The music's local download path: the player reports 6000 ms for it, and the extractor
        // gives it one stereo 44.1 kHz AAC track of 8192 bytes.
        String music = GlobalContanst.DOWNLOAD_PATH_MUSIC + "最炫民族风_21.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        aac.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music), aac, new byte[8192]);
        VideoRecordActivity record = openRecorder(main);
        // The music must already be downloaded when the recorder has opened.
        assertTrue("music downloaded", new File(music).exists());
        FrameLayout preview = (FrameLayout) record.findViewById(R.id.previewContainer);
        assertTrue(preview.getChildAt(0) instanceof CenterPreview);

        record.findViewById(R.id.camera_start_pause).performClick();
        // Advancing the main looper by 6 s covers the 5 s countdown before recording starts.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the 5-4-3-2-1 countdown
        // The recorder and its camera are read by reflection from the fields camerRecorder and
        // mCamera.
        Object recorder = ReflectionHelpers.getField(record, "camerRecorder");
        // Up to 200 rounds of 100 ms each, about 20 s in real time, until the recorder starts the
        // next activity; per the helper's comment, recording stops at the music's end (6000 ms).
        for (int i = 0; i < 200 && shadowOf(record).peekNextStartedActivity() == null; i++) {
            Camera camera = ReflectionHelpers.getField(recorder, "mCamera");
            if (camera != null) { // the camera's frames while recording
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Each preview frame is width*height*3/2 bytes, the YUV 4:2:0 size; for example,
                // 640x480 gives 460800.
                shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return AppRun.follow(record, VideoRecordPreviewActivity.class);
    }

    static VideoRecordActivity openRecorder(MainActivity main) throws Exception {
        // Opens the music picker, then taps the rec button of row 0 to reach the recorder.
        VideoMusicAcitivity picker = openMusic(main);
        ListView net = (ListView) picker.findViewById(R.id.myscrolllistview);
        net.getAdapter().getView(0, null, net).findViewById(R.id.rec).performClick();
        return AppRun.follow(picker, VideoRecordActivity.class);
    }

    static VideoMusicAcitivity openMusic(MainActivity main) throws Exception {
        // The create button shows the videoType dialog once the looper runs, and img_paishe in it
        // opens the music picker.
        main.findViewById(R.id.main_create).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("videoType");
        assertTrue(dialog instanceof VideoTypleDialogFragment);
        dialog.getDialog().findViewById(R.id.img_paishe).performClick();
        return AppRun.follow(main, VideoMusicAcitivity.class);
    }
}
