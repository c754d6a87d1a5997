/*
 * Shows a home page section of team videos as a grid, with a title and an optional "more" link.
 * refreshUI sets the title and a new Adapter when the entity holds a different list object. It
 * then rebinds the "more" link and the grid click handler to the entity passed in. The Adapter and
 * the grid click handler both read the listEntities field, so a cell's position maps to the same
 * bean in each.
 */
package com.jalvinia.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.TeamDetailUserActivity;
import com.jalvinia.bean.BaseTeamVideoBean;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.weight.BasePromote;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeTeamSelectViewHolder {
	
	Context mContext;
    GridView mGridView;
    TextView mTextView;
    TextView mHomeMore;
    boolean isFirst;
    List<BaseTeamVideoBean> listEntities;

	public HomeTeamSelectViewHolder(Context context, View view) {
		mContext=context;
		mGridView= (GridView) view.findViewById(R.id.gridView);
        mTextView= (TextView) view.findViewById(R.id.title);
        mHomeMore = (TextView) view.findViewById(R.id.home_more);
	}
	/**
	 * The title, list and adapter are set when the section differs from the one shown, and the
	 * "more" link and click listeners are refreshed on every call from the entity passed in.
	 */
	public void refreshUI(final HomeListBean.DataEntity.TeamVideoListEntity videoListEntity) {
        // This is a reference comparison, so passing the same list object again keeps the current
        // adapter and the grid is not reloaded.
        if (listEntities != videoListEntity.getList()){
            LogUtil.e("VideoPageHolder-VideoHolder");
            mTextView.setText(videoListEntity.getName());
            listEntities = videoListEntity.getList();
            mGridView.setAdapter(new Adapter());
            isFirst=true;
        }
       final String link = videoListEntity.getLink();
        // A missing or empty link hides the "more" text. Its click listener is still set below,
        // but a view that is GONE receives no taps.
        if (TextUtils.isEmpty(link)) {
            mHomeMore.setVisibility(View.GONE);
        } else {
            mHomeMore.setVisibility(View.VISIBLE);
        }
        mHomeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePromote.checkOutIntent(mContext,videoListEntity.getLink(),"");
            }
        });
        // Tapping a cell plays that video by its id and counts the tap under
        // "home_page_new_dance_teaching".
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseTeamVideoBean videoBean = listEntities.get(position);
                BasePromote.toPlayVideo(mContext, videoBean.getId());
                MobclickAgent.onEvent(mContext, "home_page_new_dance_teaching");
            }
        });
    }

    /**
     * Grid adapter over listEntities that reuses cell views through a ViewHolder kept in the view
     * tag.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return listEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseTeamVideoBean videoInfo = listEntities.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext,R.layout.item_home_team_video, null);
                viewHolder = new ViewHolder();
                viewHolder.mVideoImg = (ImageView) convertView.findViewById(R.id.cover);
                viewHolder.mVideoTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.mCount = (TextView) convertView.findViewById(R.id.p_count);
                viewHolder.mComment = (TextView) convertView.findViewById(R.id.p_comment);
                viewHolder.song = (TextView) convertView.findViewById(R.id.song);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mComment.setText(videoInfo.getComment_count());
            viewHolder.mCount.setText(videoInfo.getPlay_count());
            String song = videoInfo.getSong_name();
            viewHolder.song.setText(song);
            // The cell title shows the team name when there is one and falls back to the video
            // title otherwise.
            if (TextUtils.isEmpty(videoInfo.getTeam_name())) {
                viewHolder.mVideoTitle.setText(videoInfo.getTitle());
            } else {
                viewHolder.mVideoTitle.setText(videoInfo.getTeam_name());
            }
            // Tapping the title opens the team detail screen for this video's team, instead of
            // playing the video, and sets the action "HIDE_JOIN" on the intent. The listener is
            // set again on every bind, so a recycled cell points at its current video.
            viewHolder.mVideoTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent star = new Intent(mContext, TeamDetailUserActivity.class);
                    LogUtil.e("videoplayer_teamID:" + videoInfo.getTeam_id());
                    // A missing or non-numeric team id leaves the tap without effect.
                    int teamId;
                    try {
                        teamId = Integer.parseInt(videoInfo.getTeam_id());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    star.putExtra("team_id", teamId);
                    star.setAction("HIDE_JOIN");
                    mContext.startActivity(star);
                }
            });
            // Covers load as still bitmaps, with the default video image as the placeholder.
            Glide
                    .with(mContext)
                    .load(videoInfo.getThumb())
                    .asBitmap()
                    .placeholder(R.mipmap.video_default)
                    .into(viewHolder.mVideoImg);
            return convertView;
        }

        class ViewHolder {
            TextView mVideoTitle;
            ImageView mVideoImg;
            TextView mCount;
            TextView mComment;
            TextView song;
        }

    }
}
