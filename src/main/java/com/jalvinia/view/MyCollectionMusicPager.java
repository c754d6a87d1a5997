/*
 * Shows the signed-in user's collected songs as a paged list, and lets each song be played,
 * shared, downloaded or removed from the collection. getDataForServer fetches one page through
 * OkHttp and appends it to musicEntityList; the first non-empty page creates the adapter, and
 * later pages only notify it. Scrolling to the last row while idle advances index and fetches the
 * next page until pageCount is passed. Playback state lives in shared application fields that
 * playMusic, switchIcon and onClick read or write, and the play button reaches the player through
 * a broadcast.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvinia.R;
import com.jalvinia.adapter.MusicCollectionAdapter;
import com.jalvinia.bean.MusicData;
import com.jalvinia.bean.RegisterData;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.services.PlayMusicService;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.ShareUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.Utils;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionMusicPager extends BaseDetailPager implements View.OnClickListener,MusicCollectionAdapter.OnItemClickLitener {

    View view;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    /**
     * Last parsed list response; its page.pagecount feeds pageCount.
     */
    MusicData musicData;

    @ViewInject(R.id.recycler)
    RecyclerView recyclerView;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    LinearLayoutManager mLayoutManager;
    MusicCollectionAdapter adapter;
    /**
     * Total page count reported by the server in the last non-empty response; it stays 0 until one
     * arrives, and pages above it are never requested.
     */
    int pageCount;
    DownloadMusicManager downloadMusicManager = null;
    /**
     * Adapter position of the last visible row, refreshed on every scroll and reset to 0 on
     * refresh or on an empty response.
     */
    int lastVisibleItem = 0;
    /**
     * 1-based number of the page most recently requested; the scroll handler raises it and the
     * error callback lowers it.
     */
    int index = 1;
    /**
     * True until a non-empty page arrives; while it is true, the next response builds a new
     * adapter instead of notifying the old one.
     */
    boolean isFirstLoda = true;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout mSwipeContainer;
    /**
     * Backs the adapter directly, so rows are added and removed in place, and each change is
     * followed by a notify call.
     */
    List<MusicData.MusicEntity> musicEntityList = new ArrayList<>();
    // 底部控制按钮
    @ViewInject(R.id.footer_control)
    private RelativeLayout footerControl;
    @ViewInject(R.id.appbar)
    RelativeLayout appBar;

    @ViewInject(R.id.music_play)
    private ImageView musicPlay;

    public MyCollectionMusicPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.dance_music_collection,null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        appBar.setVisibility(View.GONE);
        // The swipe gesture is disabled; setRefreshing is still used to show a spinner while pages
        // load.
        mSwipeContainer.setEnabled(false);
        switchIcon();
        musicPlay.setOnClickListener(this);
        downloadMusicManager = DownloadMusicService.getDownloadMusicManager(mActivity);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        mSwipeContainer.setColorSchemeResources(R.color.accent, R.color.blue_primary);
        // Loads page 1 before the listeners are attached; adapter stays null until this or a later
        // request returns items.
        getDataForServer(index);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging state and sets isFirstLoda, so the page-1 response that follows
                // builds a fresh adapter over the emptied list.
                lastVisibleItem = 0;
                isFirstLoda =true;
                if(musicEntityList.size()>0){
                    musicEntityList.clear();
                }
                // adapter is still null if no page has loaded yet.
                if (adapter != null) adapter.notifyDataSetChanged();
                index = 1;
                getDataForServer(index);
                recyclerView.scrollToPosition(0);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                // A non-empty list means the adapter exists, because items are only added in the
                // same branch that creates it.
                if(musicEntityList.size()>0){
                    // Fires only when scrolling stops with the last row visible: with 20 items,
                    // lastVisibleItem must be 19.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1 == adapter.getItemCount()){
                        mSwipeContainer.setRefreshing(true);
                        index++;
                        // With pageCount 3 and index at 3, reaching the end again makes index 4,
                        // so the spinner is stopped and no request goes out.
                        if(index>pageCount) {
                            mSwipeContainer.setRefreshing(false);
                        }else{
                            getDataForServer(index);
                        }
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition() ;
            }
        });

        Utils.recyBug(recyclerView, mSwipeContainer);
    }

    public void getDataForServer(int index){
        // The page size comes from GlobalContanst.PAGE_SIZE; index here is the parameter, which
        // shadows the field of the same name.
        String url = GlobalContanst.USER_COLLECTION_LIST+"?type=song&page="+index+"&pagesize="+GlobalContanst.PAGE_SIZE+"";
        OkHttpUtils.get()
                .url(url)
                .addHeader(GlobalContanst.COOKIE, "_uauth="+PreUtils.getString(mActivity, "_uauth", "")+";"+PreUtils.getString(mActivity, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Rolls back the field the scroll handler advanced, so the same page is
                        // asked for next time: a failed page 2 sets index back to 1, and the next
                        // scroll requests 2 again. Page 1 is never lowered.
                        if (MyCollectionMusicPager.this.index > 1) {
                            MyCollectionMusicPager.this.index--;
                        }
                        progressBar.setVisibility(View.GONE);
                        mSwipeContainer.setRefreshing(false);
                        StringUtil.getSnackbar(recyclerView, mActivity.getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        mSwipeContainer.setRefreshing(false);
                        LogUtil.e("dancemusic_result:" + response);
                        try {
                            musicData = gson.fromJson(response, MusicData.class);
                            if (musicData.getErrno().equals("0")) {
                                if (musicData.response != null && musicData.response.size() != 0) {
                                    // Updated on every non-empty page, so the scroll handler
                                    // always compares against the server's latest count.
                                    pageCount = musicData.page.pagecount;
                                    List<MusicData.MusicEntity> results = musicData.response;
                                    for (MusicData.MusicEntity music : results) {
                                        musicEntityList.add(music);
                                    }
                                    // Only the first non-empty page creates and attaches the
                                    // adapter and its click listener; later pages are already in
                                    // the shared list and just need a redraw.
                                    if (isFirstLoda) {
                                        isFirstLoda = false;
                                        adapter = new MusicCollectionAdapter(musicEntityList, mActivity, true);
                                        recyclerView.setAdapter(adapter);
                                        adapter.setOnItemClickLitener(MyCollectionMusicPager.this);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // A null or empty response list shows the empty-state layout
                                    // and leaves any rows already loaded in place.
                                    lastVisibleItem = 0;
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    mSwipeContainer.setRefreshing(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens a dialog whose three item indices map to play, share and remove-from-collection.
     * Removal needs a saved _uauth token; without one, only a login hint is shown on the tapped
     * view. The position and entity are captured when the dialog opens and used when an item is
     * picked.
     */
    @Override
    public void onItemClick(View view, final int position) {
        final MusicData.MusicEntity musicEntity = musicEntityList.get(position);
        String[] items = {"播放", "分享", "取消收藏"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        playMusic(position, musicEntity);
                        break;
                    case 1:
                        ShareUtils.shareMusic(mActivity, musicEntity);
                        break;
                    case 2:
                        if(StringUtil.isNull(PreUtils.getString(mActivity, "_uauth", null))){
                            StringUtil.getSnackbar(view,"您还未登录");
                        }else {
                            collectionMusic(musicEntity.id,position);
                        }
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }}
        );
        builder.create().show();
    }

    /**
     * Downloads only when a _uauth token is saved, passing the shared download manager and an
     * empty string to BasePromote; otherwise it shows a login hint on the tapped view.
     */
    @Override
    public void onDownloadClick(View view, int position) {
        MusicData.MusicEntity musicEntity =musicEntityList.get(position);
        if(StringUtil.isNull(PreUtils.getString(mActivity, "_uauth", null))){
            StringUtil.getSnackbar(view,"登录后才能下载哦～");
        }else {
            BasePromote.downloadMusic(mActivity,musicEntity,downloadMusicManager,"");
        }
    }

    /**
     * Marks the collection list as the playing source in the shared application state: the other
     * source flags are cleared, currentPosition is set to -1 and danceMusicCurrentPosition holds
     * the tapped row. The adapter is then redrawn against these flags, the footer shows a pause
     * icon, and PlayMusicService is started with the song's play URL and title. Any exception is
     * printed and the call returns normally.
     */
    public void playMusic(int position,MusicData.MusicEntity musicEntity){
        try{
            StringUtil.showToast(mActivity,"正在缓冲歌曲...");
            application.currentPosition = -1;
            application.homeMusic = false;
            application.collectionMusic = true;
            application.downloadMusic = false;
            application.danceMusicCurrentPosition = position;
            application.isPlaying = true;
            adapter.notifyDataSetChanged();
            footerControl.setVisibility(View.VISIBLE);
            musicPlay.setImageResource(R.mipmap.pause);
            Intent intent = new Intent(mActivity, PlayMusicService.class);
            intent.putExtra("playUrl", musicEntity.play_url);
            intent.putExtra("musicName", musicEntity.title);
            mActivity.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to remove the song with this id from the user's collection, and shows the
     * server's message either way. On errno "0" the row at position is removed from the list and
     * the adapter is redrawn. Missing preferences fall back to the text "null" here, not to the
     * empty string used when loading.
     */
    public void collectionMusic(int id,final int position){
        RequestParams params=new RequestParams();
        params.addHeader(GlobalContanst.COOKIE, "_uauth="+PreUtils.getString(mActivity,"_uauth","null")+";"+PreUtils.getString(mActivity,"device","null"));
        new HttpUtils().send(HttpRequest.HttpMethod.GET, GlobalContanst.USER_COLLECTION_DELETE+"?type=song&typeid="+id,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtil.e("collection_result:"+result);
                        try {
                            RegisterData registerData = gson.fromJson(result, RegisterData.class);
                            if(registerData.getErrno().equals("0")){
                                StringUtil.getSnackbar(view, registerData.getMsg().toString());
                                musicEntityList.remove(position);
                                if(adapter!=null){
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                StringUtil.getSnackbar(view, registerData.getMsg().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtil.e("collection_error:" + msg);
                        // A transport failure changes no state, so the user can pick the remove
                        // action again.
                        StringUtil.getSnackbar(view,"请重试");
                    }
                });
    }

    /**
     * Sets the play button to match application.isPlaying when the pager opens; the footer is made
     * visible only while something is playing, and otherwise keeps the visibility the layout gives
     * it.
     */
    public void switchIcon(){
        if(application.isPlaying){
            footerControl.setVisibility(View.VISIBLE);
            musicPlay.setImageResource(R.mipmap.pause);
        }else{
            musicPlay.setImageResource(R.mipmap.play);
        }
    }

    /**
     * For the play button, shows the icon opposite to the current isPlaying state and sends an
     * ACTION_PLAY_MUSIC broadcast; isPlaying itself is not changed here. The adapter is then
     * redrawn if one exists.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.music_play:
                if(application.isPlaying){
                    musicPlay.setImageResource(R.mipmap.play);
                }else {
                    musicPlay.setImageResource(R.mipmap.pause);
                }
                intent.setAction(GlobalContanst.ACTION_PLAY_MUSIC);
                mActivity.sendBroadcast(intent);
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
