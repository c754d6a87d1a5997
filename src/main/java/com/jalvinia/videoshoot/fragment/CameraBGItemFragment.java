/*
 * Shows a four-column grid of camera background images, headed by a fixed first entry that stands
 * for no background, followed by entries fetched from the server. The fetched JSON is cached in
 * preferences under "video_bg" and reused when the request fails or the server returns a non-zero
 * code. Each fetched item is reshaped into the keys the adapter reads, and its exists flag comes
 * from a local VideoShootDaoImpl lookup. Taps come back from the adapter and go to the host's
 * BGCallBack as an empty string for the first cell or as a file path otherwise.
 */
package com.jalvinia.videoshoot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvinia.R;
import com.jalvinia.db.videouploaddb.VideoShootDaoImpl;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.UIUtils;
import com.jalvinia.videoshoot.adapter.CameraBGItemFragmentAdapter;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraBGItemFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<Map<String, String>> bgImgList;
    private CameraBGItemFragmentAdapter adapter;
    private int selectPostion;
    /**
     * Set by the host through setBGCallBack. While it is null, taps only record the position and
     * path.
     */
    private BGCallBack bgCallBack;
    /**
     * An empty string means the first cell was chosen; otherwise this holds the absolute path of
     * the chosen file.
     */
    private String selectImageUrl;

    public interface BGCallBack{
        public void callBack(String selectImageUrl);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_bg, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        return view;
    }

    /**
     * initData runs here, after onCreateView has assigned recyclerView, which it needs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public void setBGCallBack(BGCallBack bgCallBack) {
        this.bgCallBack = bgCallBack;
    }

    private void initData() {
        // Index 0 is the placeholder marked isFirst=1 with empty URLs. Fetched entries are
        // inserted after it.
        bgImgList = new ArrayList<Map<String, String>>();
        Map<String, String> item = new HashMap<>();
        item.put("isFirst", "1");
        item.put("imageurl", "");
        item.put("imageDownLoadUrl", "");
        item.put("isSelect", "0");
        bgImgList.add(item);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CameraBGItemFragmentAdapter(getContext(), bgImgList, new CameraBGItemFragmentAdapter.ClickPositonCallBack() {
            @Override
            public void callBack(int postion,File file) {
                selectPostion = postion;
                // Position 0 is the placeholder, so no file is read. Every other position calls
                // getAbsolutePath on the file the adapter passes, so that file must be non-null
                // there.
                if(postion==0){
                    selectImageUrl="";
                    if(bgCallBack!=null){
                        bgCallBack.callBack(selectImageUrl);
                    }
                }else{
                    selectImageUrl=  file.getAbsolutePath();
                    if(bgCallBack!=null){
                        bgCallBack.callBack(selectImageUrl);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        getDataFormUri();
    }

    private void getDataFormUri() {
        // Fetches the type=2 background list, sending the cookie. Both callbacks return early once
        // the fragment has no context, since preferences and the DAO need one.
        OkHttpUtils.get().url(GlobalContanst.GET_VIDEO_BG_HEAD + "?type=2")
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(getContext()))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                if (getContext() == null) {
                    return;
                }
                // On a failed request the last cached data is used. With no cache, only a toast is
                // shown and the grid keeps just the placeholder.
                String data = PreUtils.getString(getContext(), "video_bg", "");
                if (TextUtils.isEmpty(data)) {
                    UIUtils.showToast("请求失败，请先检查手机网络设置");
                } else {
                    onErrorLoad(data);
                }
            }

            @Override
            public void onResponse(String response) {
                if (getContext() == null) {
                    return;
                }
                // Only the first map of the parsed response is read. Code "0" means success, and
                // its data field, itself JSON, is cached before it is parsed.
                ArrayList<Map<String, String>> result = JsonUtils.getListMapByJson(response);
                if (result.size() > 0) {
                    Map<String, String> map = result.get(0);
                    if ("0".equals(map.get("code"))) {
                        String data = map.get("data");
                        PreUtils.setString(getContext(), "video_bg", data);
                        ArrayList<Map<String, String>> resultData = JsonUtils.getListMapByJson(data);
                        if (resultData.size() > 0) {
                            addBG(resultData);
                        }
                    } else {
                        // A non-zero code falls back to the cache, and the server's msg is shown
                        // only when nothing is cached.
                        String data = PreUtils.getString(getContext(), "video_bg", "");
                        if (TextUtils.isEmpty(data)) {
                            UIUtils.showToast(map.get("msg"));
                        } else {
                            onErrorLoad(data);
                        }
                    }
                }
            }
        });
    }

    private void onErrorLoad(String data) {
        ArrayList<Map<String, String>> resultData = JsonUtils.getListMapByJson(data);
        if (resultData.size() > 0) {
            addBG(resultData);
        }
    }

    /**
     * Each item is inserted at index 1, so fetched items appear in reverse after the placeholder:
     * A, B, C give [placeholder, C, B, A]. The list is not cleared first, so each call adds to the
     * entries already there.
     */
    private void addBG(ArrayList<Map<String, String>> resultData) {
        VideoShootDaoImpl videoShootDao = new VideoShootDaoImpl(getContext());
        for (int i = 0; i < resultData.size(); i++) {
            Map<String, String> item = resultData.get(i);
            item.put("isFirst", "0");
            // img_a becomes the display URL and is also the key checked in the local database.
            // img_b is the download URL.
            item.put("imageurl", item.get("img_a"));
            item.put("imageDownLoadUrl", item.get("img_b"));
            boolean exists = videoShootDao.isExists(item.get("img_a"));
            if (exists) {
                item.put("exists", "1");
            } else {
                item.put("exists", "0");
            }
            item.put("isSelect", "0");
            bgImgList.add(1, item);
        }
        adapter.notifyDataSetChanged();
    }
}
