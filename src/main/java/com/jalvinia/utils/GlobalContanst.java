/*
 * Central constants: server roots, local folders, broadcast actions, preference and bundle keys,
 * every endpoint URL, and a cookie builder. All fields are static finals evaluated once, when the
 * class is first loaded, so each URL is a fixed string built from BASE_URL at that moment. Loading
 * the class needs JalviNiaApplication.getInstance() to return the running application already,
 * because getString is called on it directly and a null would make class initialisation fail.
 */
package com.jalvinia.utils;

import android.content.Context;
import android.os.Environment;

import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;

/**
 * 全局常量：服务器地址从配置 "BASE_URL" / "USER_BASE_URL" 读取（设置页的服务器切换写入，重启后生效），
 * 未设置时用资源里的默认地址。
 */
public class GlobalContanst {

    /**
     * Read only once per process. Every endpoint below is concatenated from this field during the
     * same initialisation, so all of them switch servers together.
     */
    public static final String BASE_URL = PreUtils.getString(JalviNiaApplication.getInstance(), "BASE_URL",
            JalviNiaApplication.getInstance().getString(R.string.base_url));
    /**
     * Read the same way as BASE_URL, but no endpoint in this class is built from it.
     */
    public static final String USER_BASE_URL = PreUtils.getString(JalviNiaApplication.getInstance(), "USER_BASE_URL",
            JalviNiaApplication.getInstance().getString(R.string.user_base_url));

    /**
     * The literal "Cookie", paired with the value that getCookie builds.
     */
    public static final String COOKIE = "Cookie";
    public static final int PAGE_SIZE = 20;
    public static final int DOWNLOAD_MAX_COUNT = 3;
    public static final int TEAM_ID_ERR = -1;

    // 本地路径
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/jalvinia/";
    /**
     * DOWNLOAD_PATH ends in a slash, so subfolders are appended by plain concatenation; with
     * storage at /storage/emulated/0 this gives /storage/emulated/0/jalvinia/video/. FileUtilLM
     * builds its cache, compose and camera folders under the same root.
     */
    public static final String DOWNLOAD_PATH_VIDEO = DOWNLOAD_PATH + "video/";
    public static final String DOWNLOAD_PATH_MUSIC = DOWNLOAD_PATH + "music/";
    public static final String DOWNLOAD_PATH_APK = DOWNLOAD_PATH + "apk/";
    public static final String DWONLOAD_IMG_PATH = DOWNLOAD_PATH + "img/";

    // 广播、配置键、Bundle 键
    public static final String ACTION_PLAY_MUSIC = "com.jalvinia.ACTION_PLAY_MUSIC";
    /**
     * PlayMusicService registers for ACTION_PLAY_MUSIC, which pauses or resumes, and for this stop
     * action. It sends PROGRESS_BAR_VIEW, TOTAL_TIME and CURRENT_TIME.
     */
    public static final String ACTION_STOP_MUSIC = "com.jalvinia.ACTION_STOP_MUSIC";
    public static final String ACTION_PLAY_VIDEO = "com.jalvinia.ACTION_PLAY_VIDEO";
    public static final String ACTION_STOP_VIDEO = "com.jalvinia.ACTION_STOP_VIDEO";
    public static final String ACTION_RECOMMEND_LIST = "com.jalvinia.ACTION_RECOMMEND_LIST";
    public static final String ACTION_HOTMUSIC_LIST = "com.jalvinia.ACTION_HOTMUSIC_LIST";
    public static final String PROGRESS_BAR_VIEW = "com.jalvinia.PROGRESS_BAR_VIEW";
    /**
     * PlayMusicService sends CURRENT_TIME with extra "currentTime" and TOTAL_TIME with extra
     * "TOTAL_TIME", both int milliseconds taken from MediaPlayer.
     */
    public static final String CURRENT_TIME = "com.jalvinia.CURRENT_TIME";
    public static final String TOTAL_TIME = "com.jalvinia.TOTAL_TIME";
    public static final String MUSIC_DOWNLOAD_ACTIVITY = "com.jalvinia.MUSIC_DOWNLOAD_ACTIVITY";
    public static final String NETWORK_STATE_OK = "com.jalvinia.NETWORK_STATE_OK";
    public static final String NETWORK_STATE_ERROR = "com.jalvinia.NETWORK_STATE_ERROR";
    public static final String MSG_POINT = "com.jalvinia.MSG_POINT";
    public static final String MSG_POINT_HIDE = "com.jalvinia.MSG_POINT_HIDE";
    public static final String COMMENT_REPLY = "com.jalvinia.COMMENT_REPLY";
    /**
     * Unlike the actions above, this value has no package prefix, so senders and receivers must
     * use exactly this text.
     */
    public static final String UPDATE_MY_PROFILE = "UPDATE_MY_PROFILE";
    /**
     * These key values are short plain words with no prefix, so each must stay distinct from any
     * other key stored in the same preferences or bundle.
     */
    public static final String MOBILE_SWITCH = "mobile_switch";
    public static final String DOWNLOAD_SWITCH = "download_switch";
    public static final String BUNDLE_TEAM_ID = "bundle_team_id";
    public static final String BUNDLE_TEAM_TITLE = "bundle_team_title";
    public static final String LOGIN_QQ = "qq";
    public static final String LOGIN_WECHAT = "wechat";
    public static final String READ_COMMENT_RLP = "comment";
    public static final String READ_SYSMSG = "sysmsg";
    public static final String READ_VIDEO_GOOD = "good";
    /**
     * Built from BASE_URL like the endpoints, so the logo address also follows the server chosen
     * when the class loaded.
     */
    public static final String LOGO_IMAGE = BASE_URL + "/static/logo.png";

    // 首页
    public static final String HOME_LIST = BASE_URL + "/home/list";
    /**
     * Constants ending in "=" expect the caller to append a value; for example, HOME_PROMOTE_LIST
     * + 2 gives BASE_URL + "/home/promote?type=2".
     */
    public static final String HOME_PROMOTE_LIST = BASE_URL + "/home/promote?type=";
    public static final String HOME_HOT_VIDEOLIST = BASE_URL + "/video/hot";
    public static final String HOME_NEW_VIDEOLIST = BASE_URL + "/video/new";
    public static final String HOME_NEWDANCE_TEACH = BASE_URL + "/video/teach";
    public static final String HOME_JJ_CLASSROOM = BASE_URL + "/video/classroom";
    public static final String HOME_GOLD_DETIAL = BASE_URL + "/home/gold";
    public static final String HOME_GOLD_PAGE = BASE_URL + "/home/gold_page";
    public static final String TEACH_LIST = BASE_URL + "/teach/list";
    public static final String TEACH_VIDEO_LIST = BASE_URL + "/teach/video";
    public static final String ACTIVITY_LIST = BASE_URL + "/activity/list";
    /**
     * These team and song-album constants already carry a query, so any extra parameter must be
     * joined with "&", not "?".
     */
    public static final String HOME_TEAM_STAR = BASE_URL + "/team/list?type=star";
    public static final String HOME_TEAM_HOT = BASE_URL + "/team/list?type=hot";
    public static final String DANCE_MUSIC_RECOMMEND_MORE = BASE_URL + "/song/album?type=recommend";
    public static final String DANCE_MUSIC_HOT_MORE = BASE_URL + "/song/album?type=hot";
    /**
     * Appending an id completes the address; for example, VIDEO_ALBUM + 15 gives BASE_URL +
     * "/video/album?id=15". VIDEO_MUSIC_LIST works the same with an album id.
     */
    public static final String VIDEO_ALBUM = BASE_URL + "/video/album?id=";
    public static final String VIDEO_MUSIC_LIST = BASE_URL + "/song/list?album_id=";
    public static final String SPECIAL_LIST = BASE_URL + "/special/list";
    public static final String SPECIAL_INFO = BASE_URL + "/special/info";
    public static final String PROGRAM_LIST = BASE_URL + "/program/list";
    public static final String PROGRAM_DETIAL = BASE_URL + "/program/detail";
    public static final String PROGRAM_DETIAL_PAGE = BASE_URL + "/program/detail_page";
    public static final String SOCIAL_LIST = BASE_URL + "/social/list";
    public static final String DISCOVERY_LIST = BASE_URL + "/discovery/list";
    public static final String SEARCH_LIST = BASE_URL + "/search/list";
    public static final String SEARCH_MUSIC = BASE_URL + "/search/music";
    public static final String SEARCH_DANCETEAM = BASE_URL + "/search/team";
    public static final String SEARCH_DANCE_MUSIC = BASE_URL + "/search/song";
    public static final String APK_UPDATE_CHECK = BASE_URL + "/app/version";
    public static final String GET_OUR_AD = BASE_URL + "/ad/our";

    // 视频
    public static final String VIDEO_PLAY_INFO = BASE_URL + "/video/info";
    public static final String VIDEO_PAGER_RECOMMEND = BASE_URL + "/video/recommend";
    public static final String VIDEO_LIST = BASE_URL + "/video/list";
    public static final String VIDEO_MUSIC = BASE_URL + "/video/music";
    public static final String VIDEO_GOOD = BASE_URL + "/msg/good";
    public static final String GET_VIDEO_BG_HEAD = BASE_URL + "/video/bg_head";
    public static final String VIDEO_UPLOAD_TOKEN = BASE_URL + "/video/upload_token";
    public static final String VIDEO_UPLOAD = BASE_URL + "/video/upload";
    /**
     * The share addresses take the id appended directly, like SHARE_DANCE_TEAM below; SHARE_COUNT
     * has no query and takes its parameters elsewhere.
     */
    public static final String SHARE_VIDEO = BASE_URL + "/share/video?id=";
    public static final String SHARE_COUNT = BASE_URL + "/share/count";
    public static final String SHARE_DANCE_TEAM = BASE_URL + "/share/team?id=";
    public static final String SYNC_VIDEO = BASE_URL + "/video/sync";
    public static final String REVOCATION_VIDEO = BASE_URL + "/video/revocation";

    // 用户
    public static final String USER_LIKE = BASE_URL + "/user/like";
    public static final String USER_FLOWER = BASE_URL + "/user/flower";
    public static final String USER_MSG = BASE_URL + "/user/msg";
    public static final String USER_COMMENT_LIST = BASE_URL + "/comment/list";
    public static final String USER_COMMENT_ADD = BASE_URL + "/comment/add";
    public static final String USER_COMMENT_LIKE = BASE_URL + "/comment/like";
    public static final String COMMENT_DELETE = BASE_URL + "/comment/delete";
    public static final String COMMENT_REPLY_LIST = BASE_URL + "/comment/reply_list";
    public static final String SYSTEAM_MSGLIST = BASE_URL + "/msg/system";
    public static final String USER_COLLECTION_ADD = BASE_URL + "/collection/add";
    public static final String USER_COLLECTION_DELETE = BASE_URL + "/collection/delete";
    public static final String USER_COLLECTION_LIST = BASE_URL + "/collection/list";
    public static final String USER_FOLLOW_ADD = BASE_URL + "/follow/add";
    public static final String USER_FOLLOW_DELETE = BASE_URL + "/follow/delete";
    public static final String USER_FOLLOW_LIST = BASE_URL + "/follow/list";
    public static final String USER_ADD_DOWNLOAD = BASE_URL + "/user/download";
    public static final String USER_VIDEO_LIST = BASE_URL + "/user/videos";
    public static final String USER_UPLOAD_VIDEO_DELETE = BASE_URL + "/user/video_delete";
    public static final String USER_PHOTO_LIST = BASE_URL + "/user/photos";
    public static final String USER_PHOTO_DELETE = BASE_URL + "/user/photo_delete";
    public static final String UPLOAD_DEVICE = BASE_URL + "/user/device";
    public static final String FEEDBACK_LIST = BASE_URL + "/feedback/list";
    public static final String FEEDBACK_ADD = BASE_URL + "/feedback/add";
    /**
     * Unlike every other endpoint, this is a fixed absolute address, so the BASE_URL preference
     * has no effect on it.
     */
    public static final String UPLOAD_IMAGE_URL = "https://api.teamapp.example/";

    // 舞队
    public static final String MY_TEAM = BASE_URL + "/team/my";
    public static final String TEAM_DETIAL = BASE_URL + "/team/detail";
    public static final String TEAM_DETAIL_INFO = BASE_URL + "/team/info";
    public static final String TEAMDETIAL_PAGE = BASE_URL + "/team/feed";
    public static final String TEAM_CREATE = BASE_URL + "/team/create";
    public static final String TEAM_UPDATE_INFO = BASE_URL + "/team/update";
    public static final String TEAM_APPLYJOIN = BASE_URL + "/team/apply_join";
    public static final String TEAM_SUCCESS = BASE_URL + "/team/success";
    public static final String TEAM_USERS = BASE_URL + "/team/users";
    public static final String TEAM_DELETE_USERS = BASE_URL + "/team/delete_users";
    public static final String TEAM_OUT = BASE_URL + "/team/out";
    public static final String TEAM_MAKEOVER = BASE_URL + "/team/makeover";
    public static final String TEAM_DISSOLVE = BASE_URL + "/team/dissolve";
    public static final String DISSOLVE_TEAM_SENDSMS = BASE_URL + "/team/dissolve_sms";
    public static final String DISSOLVE_VERIFY_SMS = BASE_URL + "/team/dissolve_verify";
    public static final String TEAM_GUEST = BASE_URL + "/team/guest";
    public static final String TEAM_VIDEOS = BASE_URL + "/team/videos";
    public static final String TEAM_DELETE_VIDEO = BASE_URL + "/team/video_delete";
    public static final String TEAM_STUDY_DANCE = BASE_URL + "/team/study";
    public static final String TEAM_STUDY_DELETE = BASE_URL + "/team/study_delete";
    public static final String ADD_STUDY_DANCE = BASE_URL + "/team/study_add";
    /**
     * The only team endpoint ending in a query key; append the team id directly.
     */
    public static final String TEAM_PHOTO_LIST = BASE_URL + "/team/photos?team_id=";
    /**
     * This one and LEADER_MSG sit under an extra /app prefix, unlike the other team endpoints.
     */
    public static final String TEAM_TECH_ADDRESS = BASE_URL + "/app/team/teach";
    public static final String TEMA_INVITE_SHARE = BASE_URL + "/team/invite_share";
    public static final String LEADER_MSG = BASE_URL + "/app/team/leaderMsg";
    public static final String NEW_DANCETEAM_VIDEO_LIST = BASE_URL + "/team/video_list";
    public static final String NEW_TEAM_PHOTO_LIST = BASE_URL + "/team/album_list";
    public static final String NEW_TEAM_PHOTO_LIST_DELETE = BASE_URL + "/team/album_delete";
    public static final String NEW_TEAM_PHOTO_LIST_PINGLUN = BASE_URL + "/team/album_comment";
    public static final String NEW_TEAM_PHOTO_DETAIL = BASE_URL + "/team/album_detail";
    public static final String NEW_TEAM_PHOTO_ITEM_LIKE = BASE_URL + "/team/photo_like";
    public static final String NEW_TEAM_PHOTO_ITEM_PINGLUN = BASE_URL + "/team/photo_comment";
    public static final String NEW_TEAM_PHOTO_SAVE_PHOTO = BASE_URL + "/team/photo_save";
    public static final String GET_ERWEIMA = BASE_URL + "/team/qrcode";
    public static final String ADD_ERWEIMA = BASE_URL + "/team/qrcode_add";
    public static final String WECHAT_LIST = BASE_URL + "/team/wechat_list";
    public static final String WECHAT_DEL = BASE_URL + "/team/wechat_delete";
    public static final String DELETE_WX_MEMBER = BASE_URL + "/team/wechat_member_delete";
    public static final String TEAM_APPLY_LIST = BASE_URL + "/team/apply_list";
    public static final String TEAM_APPLY_AGREE = BASE_URL + "/team/apply_agree";

    public static String getCookie(Context context) {
        // Produces the stored "_uauth" token as a name=value pair, then a semicolon, then the
        // stored "device" string with no name of its own. For example, token t1 and device d=9
        // give "_uauth=t1;d=9". Both values are read from preferences on every call, so unlike
        // BASE_URL the result reflects the latest stored values.
        return "_uauth=" + PreUtils.getString(context, "_uauth", "") + ";" + PreUtils.getString(context, "device", "");
    }
}
