/*
 * Music picker for short videos. It shows downloaded tracks from the download manager and the
 * first page of recommended tracks from the server, each in its own list with its own adapter.
 * Each adapter's play callback clears the other adapter's play state. onRestart reloads the
 * downloaded list in place, because adapterLocal keeps a reference to downloadMusicSuccessList.
 * The search views open SearchVideoMusicActivity, the look-more rows open the full local or
 * recommended screens, and onStop stops PlayMusicService and clears both adapters.
 */
package com.jalvinia.videoshoot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.services.PlayMusicService;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.videoshoot.adapter.VideoMusicItemAdapter;
import com.jalvinia.weight.MyScrollListView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短视频音乐选择页面
 */
public class VideoMusicAcitivity extends NewBaseActivity implements View.OnClickListener{

    private ImageButton mBackIcon;
    private TextView mSousuoLayout, mSousuo;
    /**
     * 推荐舞曲
     */
    TextView item_name,right_hint;
    MyScrollListView myscrolllistview;
    RelativeLayout lookmore;

    /**
     * 已下载舞曲
     */
    TextView item_name_local,right_hint_local;
    MyScrollListView myscrolllistview_local;
    RelativeLayout lookmore_local;
    private  VideoMusicItemAdapter adapterNet,adapterLocal;
    private DownloadMusicManager downloadManager;
    /**
     * Backing list of adapterLocal. It is refreshed with clear and addAll rather than reassigned,
     * so the adapter sees the new contents.
     */
    private List<DownloadMusicInfo> downloadMusicSuccessList;
    /**
     * Backing list of adapterNet, filled by addData.
     */
    private List<DownloadMusicInfo> netDownloadMusics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_music_acitivity);
        // initView must run first because setDataLocal, called from initData, writes into the
        // local views.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        downloadManager= DownloadMusicService.getDownloadMusicManager(this);
        downloadMusicSuccessList=downloadManager.getDownloadMusicSuccessList();
        // A null list from the manager becomes an empty list, so setDataLocal can read its size
        // and the adapter has a list to wrap.
        if (downloadMusicSuccessList == null) {
            downloadMusicSuccessList =new ArrayList<>();
        }
        setDataLocal();
        // Created before the request so that addData has a list to append to when the reply
        // arrives.
        netDownloadMusics=new ArrayList<>();
        getMusic();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches the manager again if needed and copies its current success list into the
        // adapter's own list. A null result leaves the old rows as they were.
        if (downloadManager==null){
            downloadManager= DownloadMusicService.getDownloadMusicManager(this);
        }
       List<DownloadMusicInfo> downloadMusicSuccess= downloadManager.getDownloadMusicSuccessList();
        if (downloadMusicSuccess!=null){
            downloadMusicSuccessList.clear();
            downloadMusicSuccessList.addAll(downloadMusicSuccess);
            myscrolllistview_local.setVisibility(View.VISIBLE);
            adapterLocal.notifyDataSetChanged();
        }
    }

    /**
     * 获取推荐舞曲
     */
    private void getMusic() {
            // Only the first 20 recommended tracks are fetched (pgstart 0, pgoffset 20); the full
            // list opens through the look-more row. An error, a non-zero code and an empty reply
            // all still call setDataNet, so the section gets an adapter and its look-more
            // listener.
            OkHttpUtils
                    .get()
                    .url(GlobalContanst.VIDEO_MUSIC+"?pgstart=0&pgoffset=20")
                    .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            setDataNet();
                        }

                        @Override
                        public void onResponse(String response) {
                            ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                            if (listMapByJson.size() > 0) {
                                Map<String, String> map = listMapByJson.get(0);
                                if ("0".equals(map.get("code"))) {
                                    String data = map.get("data");
                                    // data holds the item array as JSON text, so it is parsed a
                                    // second time.
                                    ArrayList<Map<String, String>> dataList = JsonUtils.getListMapByJson(data);
                                    addData(dataList);
                                }else {
                                    setDataNet();

                                }
                            }else {
                                setDataNet();
                            }

                        }
                    });
    }

    /**
     * Same mapping as the search screen, plus album_id. Example: title a\b with id 3 is saved as
     * DOWNLOAD_PATH_MUSIC + a_b_3.mp3. Integer.valueOf throws if id is absent or not numeric.
     * setDataNet then binds the filled list.
     */
    private void addData(ArrayList<Map<String, String>> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> map = dataList.get(i);
            DownloadMusicInfo info = new DownloadMusicInfo();
            info.setAutoRename(false);
            info.setAutoResume(false);
            info.setDateTime(map.get("datetime"));
            info.setDownloadUrl(map.get("download_url"));
            info.setFileName(map.get("title"));
            String savePath = GlobalContanst.DOWNLOAD_PATH_MUSIC + String.valueOf(map.get("title")).replaceAll("[\\\\/]", "_") + "_" + map.get("id") + ".mp3";
            info.setFileSavePath(savePath);
            info.setId(Integer.valueOf(map.get("id")));
            info.setTypeOne(1);
            info.setVideoUrl(map.get("play_url"));
            info.setAlbum_id(map.get("album_id"));
            netDownloadMusics.add(info);
        }
        setDataNet();
    }

    private void initListener() {
        mBackIcon.setOnClickListener(this);
        mSousuoLayout.setOnClickListener(this);
        mSousuo.setOnClickListener(this);
    }

    private void initView() {
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mSousuoLayout = (TextView) findViewById(R.id.sousuo_layout);
        mSousuo = (TextView) findViewById(R.id.sousuo);
        setViewLocal();
        setViewNet();
    }

    //已下载音乐
    public void setViewLocal() {
        item_name_local = (TextView) findViewById(R.id.item_name_local);
        right_hint_local = (TextView) findViewById(R.id.right_hint_local);
        myscrolllistview_local = (MyScrollListView) findViewById(R.id.myscrolllistview_local);
        lookmore_local = (RelativeLayout) findViewById(R.id.lookmore_local);
    }

    /**
     * The local list and its look-more row are both hidden when nothing has been downloaded yet.
     * The callback checks adapterNet for null because the network adapter does not exist until the
     * request returns.
     */
    public void setDataLocal(){
        item_name_local.setText("已下载舞曲");
        right_hint_local.setVisibility(View.VISIBLE);
        adapterLocal=new VideoMusicItemAdapter(this,downloadMusicSuccessList,new VideoMusicItemAdapter.PlayCallBack() {
            @Override
            public void callBack() {
                if (adapterNet!=null){
                    adapterNet.clearPlayStatus();
                }
            }
        });
        myscrolllistview_local.setAdapter(adapterLocal);
        if (downloadMusicSuccessList.size()==0){
            lookmore_local.setVisibility(View.GONE);
            myscrolllistview_local.setVisibility(View.GONE);
        }else{
            myscrolllistview_local.setVisibility(View.VISIBLE);
            lookmore_local.setVisibility(View.VISIBLE);
        }
        lookmore_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideoMusicAcitivity.this,LocalMusicActivity.class));
            }
        });
    }

    //推荐舞曲
    public void setViewNet() {
        item_name = (TextView) findViewById(R.id.item_name);
        right_hint = (TextView) findViewById(R.id.right_hint);
        myscrolllistview = (MyScrollListView) findViewById(R.id.myscrolllistview);
        lookmore = (RelativeLayout) findViewById(R.id.lookmore);
        item_name.setText("推荐舞曲");
        right_hint.setVisibility(View.GONE);
    }
    public void setDataNet(){
        // A new adapter is built on each call over the same netDownloadMusics list. Its callback
        // clears the local adapter's play state.
        adapterNet=new VideoMusicItemAdapter(this,netDownloadMusics,new VideoMusicItemAdapter.PlayCallBack() {
            @Override
            public void callBack() {
                if (adapterLocal!=null){
                    adapterLocal.clearPlayStatus();
                }
            }
        });
        myscrolllistview.setAdapter(adapterNet);
        lookmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideoMusicAcitivity.this,RecommendMusicActivity.class));
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop action goes to PlayMusicService, and both adapters are reset so neither list
        // still shows a playing row.
        Intent intent = new Intent(this, PlayMusicService.class);
        intent.setAction("action_stop");
        startService(intent);
        if (adapterLocal != null) {
            adapterLocal.clearPlayStatus();
        }
        if (adapterNet != null) {
            adapterNet.clearPlayStatus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon:
                finish();
                break;
            // The search field and the search button both open the search screen.
            case R.id.sousuo_layout:
            case R.id.sousuo:
                startActivity(new Intent(this,SearchVideoMusicActivity.class));
                break;
        }
    }
}
