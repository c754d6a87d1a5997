/*
 * Lists programs fetched from the first page of PROGRAM_LIST and opens a detail screen for the one
 * tapped. initData issues the GET with the stored cookie and hides the progress bar whether the
 * request fails or succeeds. A ProgramAdapter is set on the list only when the reply's code is 0.
 * Item clicks read programList by position and pass the program id and two detail URL constants to
 * ProgramDetialActivity.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.ProgramBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import org.json.JSONException;

public class ProgramActivity extends BaseActivity {

    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.list_view)
    ListView mListView;
    @ViewInject(R.id.progressBar)
    ProgressBar mProgressBar;
    /**
     * Assigned in onResponse. Item clicks index into it, and rows to click exist only after the
     * adapter is set in that same callback.
     */
    List<ProgramBean.DataEntity> programList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_program);
        ViewUtils.inject(this);
        toolBarTitle.setText("节目一览");
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        // The tapped position maps directly into programList, the same list the adapter was built
        // from.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgramBean.DataEntity dataEntity = programList.get(position);
                Intent intent = new Intent(ProgramActivity.this, ProgramDetialActivity.class);
                // Passes the program id plus both detail endpoints, so the detail screen gets its
                // URLs from these extras.
                intent.putExtra("mId", dataEntity.getId());//节目ID
                intent.putExtra("mUrl", GlobalContanst.PROGRAM_DETIAL);//接口
                intent.putExtra("mPageUrl", GlobalContanst.PROGRAM_DETIAL_PAGE);//接口
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        OkHttpUtils
                .get()
                .url(GlobalContanst.PROGRAM_LIST + "?pgstart=0&pgoffset=20")
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // A failed request only hides the spinner, leaving an empty list.
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the spinner goes away even if parsing throws.
                        mProgressBar.setVisibility(View.GONE);
                        ProgramBean programBean;
                        try {
                            programBean = gson.fromJson(response, ProgramBean.class);
                            // Assigned before the code check, so it holds whatever data the reply
                            // carried.
                            programList = programBean.getData();
                            if (programBean.getCode() == 0) {
                                // Any nonzero code leaves the list without an adapter and shows no
                                // message.
                                mListView.setAdapter(new ProgramAdapter(programList));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void processClick(View view) throws JSONException {
        // Only the back icon is handled, and it simply closes the screen.
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }

    class ProgramAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own reference to the list it was given.
         */
        List<ProgramBean.DataEntity> programList;

        public ProgramAdapter(List<ProgramBean.DataEntity> programList) {
            this.programList = programList;
        }

        @Override
        public int getCount() {
            return programList.size();
        }

        @Override
        public Object getItem(int position) {
            return programList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProgramBean.DataEntity dataEntity = programList.get(position);
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Its child lookups are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = View.inflate(ProgramActivity.this, R.layout.item_program, null);
                viewHolder = new ViewHolder();
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.program_title);
                viewHolder.mDesc = (TextView) convertView.findViewById(R.id.program_desc);
                viewHolder.mImg = (ImageView) convertView.findViewById(R.id.program_img);
                convertView.setTag(viewHolder);
            } else {
                // Recycled rows reuse the cached child views instead of calling findViewById
                // again.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The title gets a trailing " | " separator placed before the description text.
            viewHolder.mTitle.setText(dataEntity.getTitle() + " | ");
            viewHolder.mDesc.setText(dataEntity.getDesc());
            // Picasso loads the image asynchronously, showing video_default until it arrives.
            // Loading into a recycled ImageView replaces that view's earlier request.
            Picasso.with(ProgramActivity.this)
                    .load(dataEntity.getImg())
                    .placeholder(R.mipmap.video_default)
                    .into(viewHolder.mImg);
            return convertView;
        }


        /**
         * Holds the three child views of a row so getView can bind data without repeated lookups.
         */
        class ViewHolder {
            TextView mTitle;
            TextView mDesc;
            ImageView mImg;
        }
    }
}
