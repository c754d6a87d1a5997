/*
 * Shows the music that has finished downloading, taken from the DownloadMusicManager that
 * DownloadMusicService provides, in a VideoMusicItemAdapter list, with a back button that closes
 * the screen. initView must run first because initListener and initData use the views it looks up.
 */
package com.jalvinia.videoshoot.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.videoshoot.adapter.VideoMusicItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicActivity extends NewBaseActivity implements View.OnClickListener {

    private ImageButton mBackIcon;
    private ListView mListView;
    private TextView mToolbarTitle;
    private VideoMusicItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        initView();
        initListener();
        initData();
    }

    private void initData() {
        DownloadMusicManager downloadManager = DownloadMusicService.getDownloadMusicManager(this);
        List<DownloadMusicInfo> downloadMusicSuccessList = downloadManager.getDownloadMusicSuccessList();
        // A null result becomes an empty list, so the adapter always gets a list.
        if (downloadMusicSuccessList == null) {
            downloadMusicSuccessList = new ArrayList<DownloadMusicInfo>();
        }
        adapter = new VideoMusicItemAdapter(this, downloadMusicSuccessList, null);
        mListView.setAdapter(adapter);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("本地舞曲");
    }

    private void initListener() {
        mBackIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }
}
