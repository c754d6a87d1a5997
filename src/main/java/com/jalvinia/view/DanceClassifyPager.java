/*
 * Shows the category list of one ClassifyEntity as a grid of titled tiles. The adapter reads the
 * entity's list on every call rather than keeping a copy. Tapping a tile opens VideoListActivity
 * with that category as the "cate" extra. The caller must invoke initData after construction,
 * since only initData attaches the adapter and the click listener.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.VideoListActivity;
import com.jalvinia.bean.ClassifyData;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class DanceClassifyPager extends BaseDetailPager {
    ClassifyData.ClassifyEntity cLassifyEntity;
    View view;
    List<ClassifyData.ClassifyEntity.CateListEntity> cateList;

    public DanceClassifyPager(Activity activity, ClassifyData.ClassifyEntity cateList) {
        super(activity);
        // Set after the super constructor has already run initViews, so initViews must not read
        // this field.
        this.cLassifyEntity = cateList;
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.base_gridview_three, null);
        ViewUtils.inject(this, this.view);
        return this.view;
    }

    @Override
    public void initData() {

        GridView mGridView = (GridView) view.findViewById(R.id.gridView);
        mGridView.setAdapter(new DanceClassifyAdapter());

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the clicked entry from the same list the adapter shows, so position maps
                // straight to the category.
                cate = cLassifyEntity.getCate_list().get(position);
                Intent mIntent = new Intent(mActivity, VideoListActivity.class);
                mIntent.putExtra("cate", cate);
                mActivity.startActivity(mIntent);
            }
        });
    }

    /**
     * Shared by getView and the click listener; it holds whichever item was last drawn or last
     * clicked.
     */
    ClassifyData.ClassifyEntity.CateListEntity cate;

    class DanceClassifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Read live on every call, so the entity's list must not be null once the grid is
            // shown.
            return cLassifyEntity.getCate_list().size();
        }

        @Override
        public Object getItem(int position) {
            return cLassifyEntity.getCate_list().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            cate = cLassifyEntity.getCate_list().get(position);
            ViewHolder viewHolder;
            // Row views are recycled: a new row is inflated and its views are cached in a
            // ViewHolder tag only when no convertView is given.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_classify, null);
                viewHolder = new ViewHolder();
                viewHolder.mImg = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mTitle.setText(cate.getCate_name());
            // The modulo keeps the index in 0..11 and repeats the colours every 12 tiles; position
            // 14 uses index 2.
            viewHolder.mImg.setImageResource(StringUtil.getRandomColor(position % 12));

            return convertView;
        }

        class ViewHolder {
            ImageView mImg;
            TextView mTitle;
        }
    }
}
