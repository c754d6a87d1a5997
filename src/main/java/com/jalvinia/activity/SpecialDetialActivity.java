/*
 * Shows one special's detail screen: the cover image, the current season and episode titles, and a
 * grid of that season's videos, with dialogs for switching season or episode. initData reads the
 * Special passed in the launching intent, so initView must already have inflated and injected the
 * views. getDataForServer loads the first page. Each pick in a dialog calls notifyGetData with the
 * URL that came with the chosen item. Both loads replace the shared fields specialData, the three
 * lists and the adapters from the parsed response. A season pick sets level so that the episode
 * dialog reopens once the new data arrives.
 */
package com.jalvinia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.adapter.SpecialVideoAdapter;
import com.jalvinia.bean.SpecialData;
import com.jalvinia.bean.SpecialListData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.MyScrollGridView;
import com.jalvinia.weight.ObservableScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialDetialActivity extends BaseActivity {
    /**
     * Parsed response from the most recent successful load; replaced on every load.
     */
    SpecialData specialData;
    SpecialData.SpecialEntity specialEntity;
    /**
     * The three lists are copied from specialEntity on each load, and the grid click handler and
     * the dialogs read them.
     */
    List<SpecialData.SpecialEntity.SeasonListEntity> seasonList;
    public List<SpecialData.SpecialEntity.SeasonEpisodeListEntity> seasonEpisodeList;
    List<SpecialData.SpecialEntity.VideoListEntity> videoList;

    SeasonEpisodeAdapter seasonEpisodeAdapter;
    SeasonAdapter seasonAdapter;
    SpecialVideoAdapter adapter;
    /**
     * The Special passed in by the caller; its cid selects the first request.
     */
    SpecialListData.Special special;
    int cid;

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.right_tx)
    TextView rightTx;
    @ViewInject(R.id.fab)
    FloatingActionButton fab;
    @ViewInject(R.id.head_img)
    ImageView headImg;
    @ViewInject(R.id.special_video)
    MyScrollGridView mGridView;
    @ViewInject(R.id.title_season_episode)
    TextView titleSeasonEpisode;
    @ViewInject(R.id.title_season)
    TextView titleSeason;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.footer)
    LinearLayout linearLayout;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    private AlertDialog ad;
    @ViewInject(R.id.myScroll)
    ObservableScrollView myScrollView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_special_detial);
        ViewUtils.inject(this);
        mGridView.setFocusable(false);
        rightTx.setVisibility(View.VISIBLE);
        rightTx.setText("选集");
    }

    @Override
    protected void initData() {
        special = (SpecialListData.Special) getIntent().getSerializableExtra("special");
        // A missing "special" extra leaves special null, and this line then throws, so callers
        // must always put it in the intent.
        toolBarTitle.setText(special.getName());
        cid = special.getCid();
        //默认的影片封面
        headImg.setImageResource(R.mipmap.video_default);
        getDataForServer();
        //点击事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes videoList, which is the same list the grid adapter was built
                // from on the last load.
                int vid = videoList.get(position).getId();
                BasePromote.toPlayVideo(SpecialDetialActivity.this, String.valueOf(vid));
            }
        });
    }

    public void getDataForServer() {
        RequestParams params = new RequestParams();
        // Cookie header made of the stored _uauth value and the stored device string, each
        // defaulting to empty when nothing is saved.
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(SpecialDetialActivity.this, "_uauth", "") + ";" + PreUtils.getString(SpecialDetialActivity.this, "device", ""));
        utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.SPECIAL_INFO + "?cid=" + cid, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The spinner is hidden and the footer content shown before parsing, so they stay
                // that way even if parsing below fails.
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                String result = responseInfo.result;
                LogUtil.e("special_MAIN_result:" + result);
                // Any exception from parsing or binding is only printed, so fields assigned before
                // the failure keep their new values.
                try {
                    specialData = gson.fromJson(result, SpecialData.class);
                    specialEntity = specialData.response;

                    seasonList = specialEntity.season_list;
                    seasonEpisodeList = specialEntity.season_episode_list;
                    videoList = specialEntity.video_list;

                    adapter = new SpecialVideoAdapter(videoList, SpecialDetialActivity.this);
                    mGridView.setAdapter(adapter);

                    // The season adapter is built only here; notifyGetData never rebuilds it, so
                    // the season dialog keeps this first list.
                    seasonAdapter = new SeasonAdapter(seasonList);
                    seasonEpisodeAdapter = new SeasonEpisodeAdapter(seasonEpisodeList);
                    // Marks the entry whose id equals current_season; if none matches, the season
                    // title and cover keep their earlier values.
                    for (SpecialData.SpecialEntity.SeasonListEntity season : seasonList) {
                        int id = season.id;
                        if (id == specialEntity.current_season) {
                            titleSeason.setText(season.season_name);
                            // Saved because showChooseLevel uses it as the episode dialog's title.
                            seasonTitle = season.season_name;
                            // Memory cache is neither read nor written, so the icon is fetched
                            // again on every load.
                            Picasso.with(SpecialDetialActivity.this).load(season.icon).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.video_default).into(headImg);
                        }

                    }
                    // Matches on the episode number, not an id, against current_season_episode.
                    for (SpecialData.SpecialEntity.SeasonEpisodeListEntity seasonEpisode : seasonEpisodeList) {
                        int episode = seasonEpisode.episode;
                        if (episode == specialEntity.current_season_episode) {
                            titleSeasonEpisode.setText(seasonEpisode.episode_name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The footer is not made visible here, so after a failed reload it stays hidden
                // from notifyGetData.
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
                StringUtil.getSnackbar(fab, getString(R.string.network_error));
                LogUtil.e(msg);
            }
        });
    }


    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.right_tx:
                // The toolbar's right text opens the episode picker, and the floating button opens
                // the season picker.
                showChooseLevel();
                break;
            case R.id.fab:
               showChoose();
                break;
        }
    }

    /**
     * Lists seasons through seasonAdapter, so it needs a completed first load. Picking one sets
     * level to true, and the reload then reopens the episode picker for the new season.
     */
    private void showChoose() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("系列");
        builder.setIcon(R.mipmap.choose_level);
        builder.setAdapter(seasonAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in seasonAdapter, so getItem returns that row's season
                // entry.
                SpecialData.SpecialEntity.SeasonListEntity item = (SpecialData.SpecialEntity.SeasonListEntity) seasonAdapter.getItem(which);
                level = true;
                notifyGetData(item.getSeason_api_url());
            }
        });
        builder.create().show();
    }

    /**
     * Lists episodes of the current season under seasonTitle; picking one sets level to false so
     * the reload does not open this dialog again.
     */
    private void showChooseLevel() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(seasonTitle);
        builder.setIcon(R.mipmap.video);
        builder.setAdapter(seasonEpisodeAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SpecialData.SpecialEntity.SeasonEpisodeListEntity item = (SpecialData.SpecialEntity.SeasonEpisodeListEntity) seasonEpisodeAdapter.getItem(which);
                level = false;
                notifyGetData(item.getEpisode_api_url());
            }
        });
        builder.create().show();
    }

    /**
     * Name of the current season, set during each load.
     */
    String seasonTitle;
    /**
     * True only after a season pick; tells notifyGetData to open the episode dialog when its
     * response arrives.
     */
    boolean level;

    /**
     * Repeats the first load against a URL given by the server. It shows the spinner and hides the
     * footer while the request runs.
     */
    public void notifyGetData(String url) {
        progressBar.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(SpecialDetialActivity.this, "_uauth", "") + ";" + PreUtils.getString(SpecialDetialActivity.this, "device", ""));
        utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                String result = responseInfo.result;
                LogUtil.e("special_MAIN_result:" + result);
                try {
                    specialData = gson.fromJson(result, SpecialData.class);
                    specialEntity = specialData.response;

                    seasonList = specialEntity.season_list;
                    seasonEpisodeList = specialEntity.season_episode_list;
                    videoList = specialEntity.video_list;
                    adapter = new SpecialVideoAdapter(videoList, SpecialDetialActivity.this);

                    mGridView.setAdapter(adapter);


                     // Only the episode adapter is rebuilt, so showChooseLevel lists the new
                     // season's episodes.
                     seasonEpisodeAdapter = new SeasonEpisodeAdapter(seasonEpisodeList);

                    for (SpecialData.SpecialEntity.SeasonListEntity season : seasonList) {
                        int id = season.id;
                        if (id == specialEntity.current_season) {
                            titleSeason.setText(season.season_name);
                            seasonTitle=season.season_name;
                            Picasso.with(SpecialDetialActivity.this).load(season.icon).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.video_default).into(headImg);
                        }

                    }

                    for (SpecialData.SpecialEntity.SeasonEpisodeListEntity seasonEpisode : seasonEpisodeList) {
                        int episode = seasonEpisode.episode;
                        if (episode == specialEntity.current_season_episode) {
                            titleSeasonEpisode.setText(seasonEpisode.episode_name);
                        }
                    }
                    // Runs after seasonEpisodeAdapter and seasonTitle are updated, so the dialog
                    // shows the new season.
                    if (level) {
                        showChooseLevel();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
                StringUtil.getSnackbar(fab, getString(R.string.network_error));
                LogUtil.e(msg);
            }
        });
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        rightTx.setOnClickListener(this);
        fab.setOnClickListener(this);

        //滑动监听
        myScrollView.setScrollListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void scrollOritentionUp() {
                if (!application.fabState) {
                    hideFab();
                    application.fabState = true;
                }
            }

            @Override
            public void scrollOritentionDown() {
                if (application.fabState) {
                    showFab();
                    application.fabState = false;
                }
            }
        });
    }

    public void showFab() {
        // The slide animation starts before the visibility change so that the move is shown.
        Animation myAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_below_in);
        fab.startAnimation(myAnimation);
        fab.setVisibility(View.VISIBLE);
    }

    public void hideFab() {
        Animation myAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_below_out);
        fab.startAnimation(myAnimation);
        fab.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_special_detial, menu);
        return true;
    }

    /**
     * 选集adapter
     */
    class SeasonEpisodeAdapter extends BaseAdapter {
        /**
         * Holds the list passed in, so it does not follow later changes to the activity field of
         * the same name.
         */
        List<SpecialData.SpecialEntity.SeasonEpisodeListEntity> seasonEpisodeList;

        public SeasonEpisodeAdapter(List<SpecialData.SpecialEntity.SeasonEpisodeListEntity> seasonEpisodeList) {
            this.seasonEpisodeList = seasonEpisodeList;
        }

        @Override
        public int getCount() {
            // A null list passed to the constructor makes this throw.
            return seasonEpisodeList.size();
        }

        @Override
        public Object getItem(int position) {
            return seasonEpisodeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpecialData.SpecialEntity.SeasonEpisodeListEntity seasonEpisode = seasonEpisodeList.get(position);
            // A new row is inflated on every call and convertView is ignored.
            View view=View.inflate(SpecialDetialActivity.this,R.layout.text_view_choose,null);
            TextView tv= (TextView) view.findViewById(R.id.textView);
            tv.setText(seasonEpisode.episode_name);
            return view;
        }
    }

    /**
     * 系列adapter
     */
    class SeasonAdapter extends BaseAdapter {
        /**
         * Fixed at construction to the first load's season list.
         */
        List<SpecialData.SpecialEntity.SeasonListEntity> seasonList;

        public SeasonAdapter(List<SpecialData.SpecialEntity.SeasonListEntity> seasonList) {
            this.seasonList = seasonList;
        }

        @Override
        public int getCount() {
            return seasonList.size();
        }

        @Override
        public Object getItem(int position) {
            return seasonList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpecialData.SpecialEntity.SeasonListEntity season = seasonList.get(position);
            View view=View.inflate(SpecialDetialActivity.this,R.layout.text_view_choose,null);
            TextView tv= (TextView) view.findViewById(R.id.textView);
            tv.setText(season.season_name);
            return view;
        }
    }

}
