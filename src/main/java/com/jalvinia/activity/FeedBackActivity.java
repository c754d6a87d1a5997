/*
 * Shows the user's feedback thread and lets them post new feedback. initData fetches one page with
 * OkHttp and parses it with the inherited gson into feedbackEntityList, and FeedAdapter reads that
 * field on every call. Submitting posts the text through the inherited xUtils utils client. On
 * success it calls initData again, so the list is reloaded from the server rather than patched
 * locally. Both requests send the same cookie header built from the stored _uauth and device
 * values.
 */
package com.jalvinia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.FeedBackBean;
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
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.feed_list)
    ListView mListView;
    @ViewInject(R.id.comment_write)
    EditText commentWrite;
    @ViewInject(R.id.feed_submit)
    Button feedSubmit;
    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    /**
     * Replaced, not appended to, by each load with code 0; FeedAdapter keeps no copy, so it always
     * reads whatever list this field holds at the time.
     */
    List<FeedBackBean.DataEntity> feedbackEntityList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feed_back);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        feedSubmit.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        toolTitle.setText("意见反馈");
    }

    @Override
    protected void initData() {
        // Asks for a single page starting at offset 0 and sized by GlobalContanst.PAGE_SIZE; no
        // later pages are requested.
        OkHttpUtils
                .get()
                .url(GlobalContanst.FEEDBACK_LIST + "?pgstart=0&pgoffset=" + GlobalContanst.PAGE_SIZE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("FEEDBACK_RESULT:" + response);
                        try {
                            FeedBackBean feedBackBean = gson.fromJson(response, FeedBackBean.class);
                            // With code 0 the field is replaced even by an empty list, but a new
                            // adapter is set only when the list has items. Parse errors are caught
                            // and only printed.
                            if (feedBackBean.getCode() == 0) {
                                feedbackEntityList = feedBackBean.getData();
                                if (feedbackEntityList.size() > 0) {
                                    mListView.setAdapter(new FeedAdapter());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void processClick(View view) throws JSONException {
        switch (view.getId()) {
            case R.id.feed_submit:
                // The untrimmed text is both checked and sent as typed, so surrounding spaces
                // reach the server.
                if (StringUtil.isNull(commentWrite.getText().toString())) {
                    StringUtil.showToast(FeedBackActivity.this, "还没有输入哦~");
                } else {
                    addFeedBack(commentWrite.getText().toString());
                }
                break;
            case R.id.back_icon:
                finish();
                break;
        }
    }

    /**
     * The content goes as a query string parameter of the POST, not as a form field. On success
     * the msg toast shows, though a body that is not JSON skips only the toast. The list then
     * reloads, the keyboard is hidden and the input cleared. onFailure does nothing, so the typed
     * text stays for another try.
     */
    public void addFeedBack(String content) {
        RequestParams params = new RequestParams();
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""));
        params.addQueryStringParameter("content", content);
        utils.send(HttpRequest.HttpMethod.POST, GlobalContanst.FEEDBACK_ADD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("FEEDBACK_SUBMIT:" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    StringUtil.showToast(FeedBackActivity.this, jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initData();
                StringUtil.HideKeyboard(mListView);
                commentWrite.setText("");
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Each row shows one feedback entry and, below it, the reply held in getQuotes(); getView
     * expects getQuotes() to return an object for every entry.
     */
    class FeedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return feedbackEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            return feedbackEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedBackBean.DataEntity dataEntity = feedbackEntityList.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(FeedBackActivity.this, R.layout.item_feedback, null);
                viewHolder = new ViewHolder();
                viewHolder.qName = (TextView) convertView.findViewById(R.id.q_name);
                viewHolder.qTime = (TextView) convertView.findViewById(R.id.q_time);
                viewHolder.qTxt = (TextView) convertView.findViewById(R.id.q_text);
                viewHolder.aName = (TextView) convertView.findViewById(R.id.a_name);
                viewHolder.aTime = (TextView) convertView.findViewById(R.id.a_time);
                viewHolder.aTxt = (TextView) convertView.findViewById(R.id.a_text);
                viewHolder.aTitle = (TextView) convertView.findViewById(R.id.a_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.qName.setText(dataEntity.getUsername());
            viewHolder.qTime.setText(dataEntity.getChstime());
            viewHolder.qTxt.setText(dataEntity.getContent());
            // An empty reply username marks an entry with no reply, and all four reply views are
            // hidden. Both branches set visibility explicitly because a recycled convertView keeps
            // whatever its last row left. aTitle only has its visibility changed and keeps its
            // layout text.
            if (StringUtil.isNull(dataEntity.getQuotes().getUsername())) {
                viewHolder.aName.setVisibility(View.GONE);
                viewHolder.aTime.setVisibility(View.GONE);
                viewHolder.aTxt.setVisibility(View.GONE);
                viewHolder.aTitle.setVisibility(View.GONE);
            } else {
                viewHolder.aName.setVisibility(View.VISIBLE);
                viewHolder.aTime.setVisibility(View.VISIBLE);
                viewHolder.aTxt.setVisibility(View.VISIBLE);
                viewHolder.aTitle.setVisibility(View.VISIBLE);
                viewHolder.aName.setText(dataEntity.getQuotes().getUsername());
                viewHolder.aTime.setText(dataEntity.getQuotes().getChstime());
                viewHolder.aTxt.setText(dataEntity.getQuotes().getContent());
            }
            return convertView;
        }

        /**
         * Caches the seven row views found once per inflated row; stored as the row's tag so
         * recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView qName;
            TextView qTime;
            TextView qTxt;
            TextView aName;
            TextView aTime;
            TextView aTxt;
            TextView aTitle;
        }
    }
}
