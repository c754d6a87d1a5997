/*
 * Lets the user search songs by title and hands a choice back to the screen that opened it. Each
 * edit of the search box hides the list and sets the done label. When the trimmed text is not
 * blank, it also sends a GET request whose "data" array fills two parallel lists, titles and ids,
 * which a new adapter shows. Tapping a row returns that row's title and id as RESULT_OK extras
 * "name" and "songId". Tapping the confirm label returns the typed text with songId "0".
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类名: MusicListAct
 * 描述: 音乐列表页
 */

public class MusicListAct extends BaseActivity {

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.search_content)
    EditText searchContent;
    @ViewInject(R.id.progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.done)
    TextView done;

    /**
     * Titles and ids are parallel lists: index i in both describes the same song, and row clicks
     * read both at the clicked position. Both are cleared together when a search starts and filled
     * together in onResponse.
     */
    List<String> mMusciList = new ArrayList<>();
    List<String> mStringsId = new ArrayList<>();

    /**
     * Per edit, onTextChanged runs before afterTextChanged. So the list is hidden first and shown
     * again only when the new text is not blank.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2,
                                  int arg3) {
            mListView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(s.toString().trim())) {
                // The label text doubles as state: the done button's click handler compares it
                // with the same literal "确定", so the two strings must stay identical.
                done.setText("确定");
            } else {
                done.setText("取消");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // This runs with the text before the edit, so it starts no search; afterTextChanged
            // searches with the edited text.
        }


        @Override
        public void afterTextChanged(Editable s) {
            // Text made only of spaces counts as empty, so it hides the list and sends no request.
            if (s.length() < 1 || TextUtils.isEmpty(s.toString().trim())) {
                mListView.setVisibility(View.GONE);
            } else {
                // Every edit with non-blank text starts its own request; typing "ab" sends one
                // search for "a" and then one for "ab".
                getResultList(s.toString().trim());
                mListView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location);
        // Injection must come after setContentView, because the annotated fields are looked up in
        // the content view just set.
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        searchContent.addTextChangedListener(watcher);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception here is printed and the screen stays open with no result set.
                try {
                    Intent it = new Intent();
                    it.putExtra("name", mMusciList.get(position));
                    it.putExtra("songId", mStringsId.get(position));
                    setResult(RESULT_OK, it);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("确定".equals(done.getText().toString())) {
                    try {
                        // Finishing without setResult leaves the caller with the default
                        // RESULT_CANCELED.
                        if (!TextUtils.isEmpty(searchContent.getText().toString().trim())) {
                            Intent it = new Intent();
                            it.putExtra("name", searchContent.getText().toString().trim());
                            // "0" marks a name typed by the user rather than one picked from
                            // search results.
                            it.putExtra("songId", "0");
                            setResult(RESULT_OK, it);
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * The back icon is handled in onClick below, since initListener registers this activity as its
     * listener.
     */
    @Override
    protected void processClick(View view) throws JSONException {

    }

    @Override
    protected void initData() {
        // Starting with the cancel label makes the done button simply close the screen until text
        // is typed.
        done.setText("取消");
    }

    public void getResultList(String name) {
        mProgressBar.setVisibility(View.VISIBLE);
        // Both lists are emptied and the current adapter notified, so old rows vanish while the
        // new request is pending; the adapter reads these same lists.
        if (mMusciList.size() > 0) {
            mMusciList.clear();
        }
        mStringsId.clear();
        if (mListView.getAdapter() != null) {
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
        // The name is appended unchanged as the "name" query parameter.
        OkHttpUtils.get().url(GlobalContanst.SEARCH_MUSIC + "?name=" + name).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // On failure only the spinner is hidden; the lists stay empty.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    // Expected shape is {"data":[{"title":..,"id":..},...]}. If an entry fails to
                    // parse, the entries before it stay in the lists and no new adapter is set.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                        mMusciList.add(jsonObject1.getString("title"));
                        mStringsId.add(jsonObject1.getString("id"));
                    }
                    mListView.setAdapter(new MusicAdapter());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }


    /**
     * Reads the outer title list directly, so its count and rows always follow mMusciList.
     */
    class MusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMusciList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMusciList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard holder reuse: a recycled row keeps its TextView in the tag, so only new
            // rows are inflated.
            if (convertView == null) {
                convertView = View.inflate(MusicListAct.this, R.layout.item_address, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(mMusciList.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }

    }


    /**
     * Hides the soft keyboard whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (searchContent != null) {
            StringUtil.HideKeyboard(searchContent);
        }
    }
}
