/*
 * Loads the list of specials from the server into a ListView that shows each special's icon.
 * Tapping a row starts SpecialDetialActivity with the tapped Special as the "special" extra, which
 * that screen needs. The list is filled only when the response's errno is "0". Any other errno,
 * and any parse error, leaves the list empty without a message.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.SpecialListData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 专题
 */
public class SpecialTopiclActivity extends BaseActivity {

    SpecialListData specialListData;
    /**
     * Stays null until a successful response, and the click handler reads it.
     */
    ArrayList<SpecialListData.Special> specialList;
    /**
     * Written both by getView and by the click handler, and the click handler sets it just before
     * use.
     */
    SpecialListData.Special special;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.special_list_View)
    private ListView mLv;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_list);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        // The title and back button are set here, so this must run after initView has injected the
        // views.
        toolBarTitle.setText("专题");
        backIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams();
        // Sends the stored _uauth and device values as a cookie, each empty when not saved.
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(SpecialTopiclActivity.this, "_uauth", "") + ";" + PreUtils.getString(SpecialTopiclActivity.this, "device", ""));
        utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.SPECIAL_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtil.e("special_list_result:" + result);
                try {
                    specialListData = gson.fromJson(result, SpecialListData.class);
                    // errno is compared as the string "0"; a null errno would throw here and be
                    // caught below.
                    if (specialListData.getErrno().equals("0")) {
                        specialList = specialListData.response;
                        mLv.setAdapter(new SpecialAdapter(specialList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                StringUtil.getSnackbar(mLv, getString(R.string.network_error));
                LogUtil.e(msg);
            }
        });

        // Registered right away; the list has no rows until the response arrives, so clicks cannot
        // come before specialList is set.
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                special = specialList.get(position);
                Intent intent = new Intent(SpecialTopiclActivity.this, SpecialDetialActivity.class);
                intent.putExtra("special", special);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }

    class SpecialAdapter extends BaseAdapter {
        ArrayList<SpecialListData.Special> specialList;

        public SpecialAdapter(ArrayList<SpecialListData.Special> specialList) {
            this.specialList = specialList;
        }

        @Override
        public int getCount() {
            return specialList.size();
        }

        @Override
        public Object getItem(int position) {
            return specialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Assigns the activity's shared field, not a local one.
            special = specialList.get(position);
            //加载布局并适配视图
            ViewHolder viewHolder;
            // A new row is built only when nothing can be recycled; a recycled row reuses its
            // ViewHolder and only gets a new icon.
            if (convertView == null) {
                convertView = View.inflate(SpecialTopiclActivity.this, R.layout.item_special_lv, null);
                viewHolder = new ViewHolder();
                viewHolder.mImg = (ImageView) convertView.findViewById(R.id.special_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The placeholder shows until the icon loads, and loading into a recycled row replaces
            // that row's earlier request.
            Picasso.with(SpecialTopiclActivity.this).load(special.icon).placeholder(R.mipmap.video_default).into(viewHolder.mImg);
            return convertView;
        }

        class ViewHolder {
            ImageView mImg;
        }
    }
}
