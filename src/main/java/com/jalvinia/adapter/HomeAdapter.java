/*
 * Backs the home feed list, where each DataEntity picks its row through getTpl: values 0 to 6
 * select one of seven holder classes, each fed the matching getDataN payload, and any other value
 * gets an empty LinearLayout. getView asks getItemViewType for the type, then either inflates a
 * layout and tags a new holder on it, or takes the holder from a recycled convertView's tag.
 * getViewTypeCount reports a count above every tpl in the list, so the list keeps a separate
 * recycle pool per type and a recycled view always carries the holder class its case expects. The
 * XListView passed to the constructor goes only to the type 5 holder.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalvinia.R;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.view.viewholder.AdbannerHolder;
import com.jalvinia.view.viewholder.GoldHolder;
import com.jalvinia.view.viewholder.HomeTeamSelectViewHolder;
import com.jalvinia.view.viewholder.IconHolder;
import com.jalvinia.view.viewholder.RecommendHolder;
import com.jalvinia.view.viewholder.VideoHolder;
import com.jalvinia.view.viewholder.VideoPageHolder;
import com.jalvinia.weight.XListView;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
    Context mContext;
    List<HomeListBean.DataEntity> mDataEntityList;
    private XListView xListView;

    public HomeAdapter(Context context, List<HomeListBean.DataEntity> dataEntityList, XListView
            xListView) {
        mContext = context;
        mDataEntityList = dataEntityList;
        this.xListView = xListView;
    }

    @Override
    public int getCount() {
        return mDataEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of indexing when no list was given.
        return mDataEntityList == null ? null : mDataEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeListBean.DataEntity dataEntity = mDataEntityList.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The same method the list uses to pick convertView, so the recycled view here came from
        // this type's pool and the getTag cast in each case matches.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                AdbannerHolder adbannerHolder;
                if (convertView == null) {
                    // Inflated without a parent, so the XML root's layout params are not applied;
                    // the holder is stored as the tag for reuse.
                    convertView = inflater.inflate(R.layout.view_home_ad, null);
                    adbannerHolder = new AdbannerHolder(mContext, convertView);
                    convertView.setTag(adbannerHolder);
                } else {
                    adbannerHolder = (AdbannerHolder) convertView.getTag();
                }
                adbannerHolder.setViewPager(dataEntity.getData0());
                break;
            case 1:
                IconHolder iconHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.gridview_icon, null);
                    iconHolder = new IconHolder(mContext, convertView);
                    convertView.setTag(iconHolder);
                } else {
                    iconHolder = (IconHolder) convertView.getTag();
                }
                iconHolder.refreshUI(dataEntity.getData1());
                break;
            case 2:
                RecommendHolder recommendHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.recommend_layout, null);
                    recommendHolder = new RecommendHolder(mContext, convertView);
                    convertView.setTag(recommendHolder);
                } else {
                    recommendHolder = (RecommendHolder) convertView.getTag();
                }
                recommendHolder.refreshUI(dataEntity.getData2());
                break;
            case 3:
                VideoHolder videoHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.video_list_layout, null);
                    videoHolder = new VideoHolder(mContext, convertView);
                    convertView.setTag(videoHolder);
                } else {
                    videoHolder = (VideoHolder) convertView.getTag();
                }
                videoHolder.refreshUI(dataEntity.getData3());
                break;
            case 4:
                GoldHolder goldHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.gold_video, null);
                    goldHolder = new GoldHolder(mContext, convertView);
                    convertView.setTag(goldHolder);
                } else {
                    goldHolder = (GoldHolder) convertView.getTag();
                }
                goldHolder.refreshUI(dataEntity.getData4());
                break;
            case 5:
                VideoPageHolder videoPageHolder;
                if (convertView == null) {
                    // Types 3, 5 and 6 share video_list_layout but keep different holders; being
                    // separate view types, a view tagged with VideoHolder is never handed to this
                    // case.
                    convertView = inflater.inflate(R.layout.video_list_layout, null);
                    videoPageHolder = new VideoPageHolder(mContext, convertView);
                    convertView.setTag(videoPageHolder);
                } else {
                    videoPageHolder = (VideoPageHolder) convertView.getTag();
                }
                // The XListView is set on every bind, before refreshUI, so a reused holder gets
                // the current list as well.
                videoPageHolder.setXListView(xListView);
                videoPageHolder.refreshUI(dataEntity.getData5());
                break;
            case 6:
                HomeTeamSelectViewHolder homeTeamSelectViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.video_list_layout, null);
                    homeTeamSelectViewHolder = new HomeTeamSelectViewHolder(mContext, convertView);
                    convertView.setTag(homeTeamSelectViewHolder);
                } else {
                    homeTeamSelectViewHolder = (HomeTeamSelectViewHolder) convertView.getTag();
                }
                homeTeamSelectViewHolder.refreshUI(dataEntity.getData6());
                break;
            default:
                // Unknown types get a bare LinearLayout with no tag; a recycled one is returned
                // untouched, since there is nothing to bind.
                if (convertView == null) {
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    convertView = linearLayout;
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions outside the list fall back to BaseAdapter, which returns 0.
        if (mDataEntityList != null && position < mDataEntityList.size()) {
            return mDataEntityList.get(position).getTpl();
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {

        // Starting at 6 keeps the count at 7 or more even for an empty list, covering all seven
        // cases in getView; tpl values {0, 2, 9} raise maxCount to 9 and the method returns 10, so
        // every type stays below the count as the list requires.
        int maxCount = 6;
        if (mDataEntityList != null) {
            for (int position = 0; position < mDataEntityList.size(); position++) {
                int currentType = mDataEntityList.get(position).getTpl();
                if (currentType > maxCount)
                    maxCount = currentType;
            }
        }
        return maxCount + 1;
    }
}
