/*
 * Static helpers that turn a content link, id or music entry into navigation or server calls.
 * checkOutIntent is the main dispatcher: it sends http or ftp links to a web view and routes
 * keyword links to a list screen or to one of the id-based helpers here. Those helpers work in one
 * of two ways: some just start an activity, while getMusicAlbum, addShareToServer and
 * addDownloadToServer send an asynchronous GET first and act in the callback. The static album
 * fields are shared state that each successful getMusicAlbum response overwrites.
 */
package com.jalvinia.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.jalvinia.R;
import com.jalvinia.activity.ActivityActivity;
import com.jalvinia.activity.DanceMusicActivity;
import com.jalvinia.activity.DanceMusicListActivity;
import com.jalvinia.activity.DanceTeamDetialActivity;
import com.jalvinia.activity.HomeMoreListActivity;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.activity.NewVideoActivity;
import com.jalvinia.activity.ProgramActivity;
import com.jalvinia.activity.ProgramDetialActivity;
import com.jalvinia.activity.SpecialTopiclActivity;
import com.jalvinia.activity.TeachDetialActivity;
import com.jalvinia.activity.TeachListActivity;
import com.jalvinia.activity.VideoListActivity;
import com.jalvinia.activity.WebViewActivity;
import com.jalvinia.bean.DanceMusicData;
import com.jalvinia.bean.MusicData;
import com.jalvinia.bean.VideoInfoBean;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.mediaplayer.VideoPlayerActivity;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePromote {

	/**
	 * Not set by any code shown here.
	 */
	public static VideoInfoBean videoInfo;
	/**
	 * The last parsed album response, the list taken from it, and its first entry. Each successful
	 * getMusicAlbum callback replaces all three.
	 */
	public static DanceMusicData danceMusicData;
	public static List<DanceMusicData.DanceMusic> danceMusicList;
	public static DanceMusicData.DanceMusic danceMusic = new DanceMusicData.DanceMusic();

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is set, so callers pass an activity context; toPlayVideoNewTask
	 * covers callers outside an activity.
	 */
	public static void toPlayVideo(Context context, String id) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoId", id);
		context.startActivity(intent);
	}

	public static void toPlayVideoNewTask(Context context, String id) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("videoId", id);
		context.startActivity(intent);
	}
	/**
	 * Same as toPlayVideo, but also passes is_icon to the player screen.
	 */
	public static void toPlayVideo(Context context, String id , boolean is_icon) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoId", id);
		intent.putExtra("is_icon",is_icon);
		context.startActivity(intent);
	}

	public static void getMusicAlbum(String url, final Context mActivity) {
		RequestParams params = new RequestParams();
		HttpUtils utils = new HttpUtils();
		// The cookie is "_uauth=" plus the stored _uauth value, a semicolon, then the stored
		// device value as it is. With _uauth "abc" and device "d=1" the header is
		// "_uauth=abc;d=1".
		params.addHeader(GlobalContanst.COOKIE, "_uauth="
				+ PreUtils.getString(mActivity, "_uauth", "") + ";"
				+ PreUtils.getString(mActivity, "device", ""));
		utils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.e("dancemusic_result_videoPager:"+result);
						Gson gson = new Gson();
						try {
							// Any failure here, such as a null body or a null response list, is
							// caught below and only printed, so the user sees nothing.
							danceMusicData = gson.fromJson(result,
									DanceMusicData.class);
							danceMusicList = danceMusicData.response;
							if (danceMusicList.size() > 0) {
								// Only the first entry of the album is opened; the rest stay in
								// danceMusicList.
								danceMusic = danceMusicList.get(0);
								
								Intent intent = new Intent(mActivity,DanceMusicListActivity.class);
								intent.putExtra("danceMusic", danceMusic);
								// Starting an activity from a context that is not an Activity
								// needs a new task, so the flag is added only in that case.
								intent.addFlags(mActivity instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);
								mActivity.startActivity(intent);
							} else {
								StringUtil.showToast(mActivity, "此视频暂无舞曲..");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is only printed; no toast or retry follows.
						error.printStackTrace();
					}
				});
	}

	/**
	 * Does no network work. It hands the album URL to VideoListActivity, and FLAG_VIDEO_LIST_FROM_HOME
	 * tells that screen where the list came from.
	 */
	public static void getVideoAlbum(Context mActivity,String id) {

		String url = GlobalContanst.VIDEO_ALBUM + id;
		Intent intent = new Intent(mActivity, VideoListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(VideoListActivity.BUNDLE_FLAG_VIDEO_LIST_FROM, VideoListActivity.FLAG_VIDEO_LIST_FROM_HOME);
		intent.putExtra("video_list_url", url);
		mActivity.startActivity(intent);
	}

	public static void getUserInfo(Context mActivity,String id) {

		// id must be a decimal integer string, or parseInt throws NumberFormatException before any
		// screen opens.
		int teamId = Integer.parseInt(id);

		final Intent intent = new Intent(mActivity, DanceTeamDetialActivity.class);
		intent.setAction("ABC");
		intent.putExtra(GlobalContanst.BUNDLE_TEAM_ID, teamId);
		intent.putExtra(GlobalContanst.BUNDLE_TEAM_TITLE, "");
		mActivity.startActivity(intent);
	}

	public static void getUserInfoNewTask(Context mActivity,String id) {

		// Same parse rule as getUserInfo. This version adds FLAG_ACTIVITY_NEW_TASK so a
		// non-Activity context can use it.
		int teamId = Integer.parseInt(id);

		final Intent intent = new Intent(mActivity, DanceTeamDetialActivity.class);
		intent.setAction("ABC");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(GlobalContanst.BUNDLE_TEAM_ID, teamId);
		intent.putExtra(GlobalContanst.BUNDLE_TEAM_TITLE, "");
		mActivity.startActivity(intent);
	}

	public static void goWebView(Context mActivity, String url, String thumb, String intro,
								 boolean viewFlag){
		// Any exception from building or starting the intent is printed and swallowed, so callers
		// never learn that the web view failed to open.
		try {

			Intent intent = new Intent(mActivity, WebViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("web_view_url", url);
			intent.putExtra("web_thumb", thumb);
			intent.putExtra("intro", intro);
			intent.putExtra("viewFlag", viewFlag);
			mActivity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Differs from goWebView only in leaving out FLAG_ACTIVITY_NEW_TASK, so it suits an activity
	 * context.
	 */
	public static void goWebViewUnNewTask(Context mActivity, String url, String thumb, String intro,
								 boolean viewFlag){
		try {

			Intent intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("web_view_url", url);
			intent.putExtra("web_thumb", thumb);
			intent.putExtra("intro", intro);
			intent.putExtra("viewFlag", viewFlag);
			mActivity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addShareToServer(Context context, String type, int id) {
		HttpUtils utils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addHeader(
				GlobalContanst.COOKIE,
				"_uauth="+PreUtils.getString(context, "_uauth","")
						+ ";" + PreUtils.getString(context, "device", ""));
		// The query is type=id, so type "video" with id 7 yields SHARE_COUNT + "?video=7".
		utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.SHARE_COUNT+"?"+type+"="+id, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.e("share_result:"+result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject response = jsonObject.getJSONObject("response");
							// The reply is stored on the application object rather than returned,
							// and it arrives asynchronously, so readers see the previous values
							// until this runs. status is written before msg, so a reply that has
							// status but no msg updates only shareBoolean.
							JalviNiaApplication.getInstance().shareBoolean = response.getBoolean("status");
							JalviNiaApplication.getInstance().shareMsg = response.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	public static void addDownloadToServer(Context context, int id,String type) {
		HttpUtils utils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addHeader(
				GlobalContanst.COOKIE,
				"_uauth="+PreUtils.getString(context, "_uauth","")
						+ ";" + PreUtils.getString(context, "device", ""));
		// Type "song" with id 5 requests USER_ADD_DOWNLOAD + "?type=song&typeid=5". The reply is
		// only logged.
		utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.USER_ADD_DOWNLOAD+"?type="+type+"&typeid="+id, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.e("download_result:"+result);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
					}
				});
	}

	public static void downloadMusic(Context context,
									 final MusicData.MusicEntity musicEntity, DownloadMusicManager downloadMusicManager,String videoUrl) {

		try {
			// Slashes and backslashes in the title become underscores so the title cannot add
			// directories. Title "A/B" with id 5 gives DOWNLOAD_PATH_MUSIC + "A_B_5.mp3". A null
			// title becomes "null".
			String path = GlobalContanst.DOWNLOAD_PATH_MUSIC
					+ String.valueOf(musicEntity.title).replace('/', '_').replace('\\', '_') + "_" + musicEntity.id + ".mp3";

			final String url = musicEntity.download_url;
			LogUtil.e("music_download_url:"+url);
			final File file = new File(path);

			// The checks run in order: the concurrent-download limit first, then an existing file
			// at the same path, and only then is the download queued.
			if (JalviNiaApplication.getInstance().downloadMusciCount.size() >= GlobalContanst.DOWNLOAD_MAX_COUNT){
				StringUtil.showToast(context,context.getString(R.string.download_count));
			}else if (file.exists()) {

				StringUtil.showToast(context, "该舞曲已经下载过了。");
			} else {
				// The url is recorded in the shared active-download map before the manager gets
				// the task, so the limit check above counts it.
				JalviNiaApplication.getInstance().downloadMusciCount.put(url,url);
				downloadMusicManager.addNewDownload(url,
						musicEntity.title, musicEntity.singer, path,
						true, false, null,videoUrl, musicEntity.thumb,1,""+musicEntity.getAlbum_id());
				// After queuing, the server is told about the download as a "song", local
				// listeners of UPDATE_MEDIA_LIST are told to refresh, and a confirmation dialog is
				// shown.
				addDownloadToServer(context,
						musicEntity.id,"song");
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent("UPDATE_MEDIA_LIST"));

				new MaterialDialog.Builder(context)
						.content(
								"《" + musicEntity.title + ".mp3》 已加入下载列表。")
						.negativeText("好的").build().show();
			}
		} catch (DbException e) {
			// Only DbException is caught here; other exceptions reach the caller.
			StringUtil.showToast(context, "下载失败。");
			e.printStackTrace();
		}

	}
	
	public static void checkOutIntent(Context mContext, String url, String title){
		
		// The keyword comes from StringUtil.getWord and decides the branch below whenever the url
		// is not a web link. A keyword that matches no branch does nothing.
		String keyWords = StringUtil.getWord(url);

		if (!StringUtil.isNull(url)) {

			// The trimmed url must have at least four characters for these prefix checks. Any link
			// starting with "http" (including https) or "ftp" opens in the web view with the logo
			// and share text.
			if ((url.trim().substring(0, 4).equals("http"))
					|| (url.trim().substring(0, 3).equals("ftp"))) {
				
				goWebView(mContext, url, GlobalContanst.LOGO_IMAGE, "人人都是舞蹈家", true);

			} else if (keyWords.equals("video_list_hot")) {
				// The hot and new lists share NewVideoActivity and differ only in source url,
				// title and viewTag.
				Intent intent = new Intent(mContext,
						NewVideoActivity.class);
				intent.putExtra("mUrl", GlobalContanst.HOME_HOT_VIDEOLIST);
				intent.putExtra("mTitle", "热门舞蹈");
				intent.putExtra("viewTag", false);
				mContext.startActivity(intent);

			} else if (keyWords.equals("famous_teacher")) {
				// The cast requires mContext to be an activity.
				StringUtil.startActivity((Activity)mContext,
						TeachListActivity.class);

			} else if (keyWords.equals("special_topic")) {
				// Like the branch above, this cast and the two StringUtil.startActivity casts
				// below need mContext to be an Activity.
				StringUtil.startActivity((Activity)mContext,
						SpecialTopiclActivity.class);

			} else if (keyWords.equals("video_list_new")) {
				Intent intent = new Intent(mContext,
						NewVideoActivity.class);
				intent.putExtra("mUrl", GlobalContanst.HOME_NEW_VIDEOLIST);
				intent.putExtra("mTitle", "最新发布");
				intent.putExtra("viewTag", true);
				mContext.startActivity(intent);

			} else if (keyWords.equals("song_list_song")) {
				StringUtil.startActivity((Activity)mContext, DanceMusicActivity.class);

			} else if (keyWords.equals("video_list_program")) {
				StringUtil.startActivity((Activity)mContext, ProgramActivity.class);

			} else if (keyWords.equals("video_list_activity")) {
				StringUtil.startActivity((Activity)mContext, ActivityActivity.class);

			} else if (keyWords.equals("video_list_class")) {
				// Opens a fixed server page in the web view instead of a native screen.
				goWebView(mContext, GlobalContanst.BASE_URL + "/app/dance/getList", GlobalContanst.LOGO_IMAGE, "交谊舞大全", false);

			} else if (keyWords.equals("video_list_new_dance_teach")) {
				// The two HomeMoreListActivity branches differ only in list url and title.
				Intent intent = new Intent(mContext,
						HomeMoreListActivity.class);
				intent.putExtra("mUrl", GlobalContanst.HOME_NEWDANCE_TEACH);
				intent.putExtra("mTitle", "新舞教学");
				mContext.startActivity(intent);
				
			} else if (keyWords.equals("video_list_99classroom")) {
				Intent intent = new Intent(mContext,
						HomeMoreListActivity.class);
				intent.putExtra("mUrl", GlobalContanst.HOME_JJ_CLASSROOM);
				intent.putExtra("mTitle", "99课堂");
				mContext.startActivity(intent);
				
			} else if (keyWords.equals("video_list_gold_banner")) {
				// The id is whatever follows a fixed 37-character prefix. The cut runs to the end
				// of the trimmed url.
				String id = url.trim().substring(37);
				Intent intent = new Intent(mContext,
						ProgramDetialActivity.class);
				intent.putExtra("mId", id);
				intent.putExtra("mUrl", GlobalContanst.HOME_GOLD_DETIAL);
				intent.putExtra("mPageUrl", GlobalContanst.HOME_GOLD_PAGE);
				mContext.startActivity(intent);
				
			} else if (keyWords.equals("video_list_famous_teacher")) {
				// The teacher id is whatever follows the first 40 characters of the trimmed url.
				// The caller's title goes along as the name.
				String id = url.trim().substring(40);
				Intent intent = new Intent(mContext, TeachDetialActivity.class);
				intent.putExtra("tid", id);
				intent.putExtra("name", title);
				mContext.startActivity(intent);

			} else if (keyWords.equals("video_details")) {
				// For each id branch below, the id is the tail of the trimmed url after a fixed
				// number of characters, and it is passed on as a string. For example, with the
				// 28-character cut, a 30-character url gives a 2-character id.
				String id = url.trim().substring(28);
				toPlayVideo(mContext,id);

			} else if (keyWords.equals("recommend_user")) {
				String id = url.trim().substring(29);
				getUserInfo(mContext,id);

			} else if (keyWords.equals("video_album_list")) {
				String id = url.trim().substring(31);
				getVideoAlbum(mContext,id);

			} else if (keyWords.equals("song_album_list")) {
				// Unlike the other id branches, this one starts a network request, and the screen
				// opens only if the album has at least one entry.
				String id = url.trim().substring(30);
				String danceMusicUrl = GlobalContanst.VIDEO_MUSIC_LIST + id;
				getMusicAlbum(danceMusicUrl,mContext);
			}
		}
	}
}
