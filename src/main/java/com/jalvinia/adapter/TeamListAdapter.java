/*
 * Lists teams in a RecyclerView, each row showing a title and a thumbnail, and appends a load-more
 * footer once at least one full page is held. The caller calls setLoading around each page fetch
 * and checks canLoadMore before starting one. The footer's icons read the same loading flag. Both
 * row kinds extend the inner ViewHolder, whose update is what onBindViewHolder calls. Row clicks
 * go to the registered listener with the row's current layout position.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.bean.NetDanceTeamListData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TeamListAdapter extends RecyclerView.Adapter<TeamListAdapter.ViewHolder> {
	 Context mContext;
	private boolean loading = false;
	private final int TYPE_NORMAL = 0;
	private final int TYPE_LOAD_MORE = 1;
	 JalviNiaApplication application;
	/**
	 * Holds the caller's list reference. Teams the caller adds show up after it notifies the
	 * adapter.
	 */
	private List<NetDanceTeamListData.TeamListData> mTeamList;
	 BitmapUtils bitmapUtils;
	private LayoutInflater inflater;	
    /**
     * Shared across all holders and overwritten by every bind, so it only ever holds the most
     * recently bound team.
     */
    NetDanceTeamListData.TeamListData teamData;
    OnItemClickLitener mOnItemClickLitener;
	  public TeamListAdapter(ArrayList<NetDanceTeamListData.TeamListData> mList,Context context) {
		  this.mTeamList = mList;
		    this.inflater = LayoutInflater.from(context);
		    this.mContext = context;
		    application = JalviNiaApplication.getInstance();
		    // Combined with getItemId returning the position, a stable id follows the row's
		    // position rather than a particular team.
		    this.setHasStableIds(true);
		    bitmapUtils = new BitmapUtils(mContext);
	    }

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * A list shorter than PAGE_SIZE is taken as the last page. A fetch already running also blocks
	 * a new one.
	 */
	public boolean canLoadMore() {
		return mTeamList.size() >= GlobalContanst.PAGE_SIZE && !loading;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder vholder = null;
		// viewType comes from getItemViewType, which marks only the footer position as
		// TYPE_LOAD_MORE.
		switch (viewType){
			case TYPE_LOAD_MORE:
				vholder = new LoadMoreViewHolder(inflater.inflate(R.layout.activity_item_load_more, parent, false));
				break;
			default:
				vholder = new ItemViewHolder(inflater.inflate(R.layout.base_item_danceteam, parent, false));
				break;
		}
		return vholder ;
	}	
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		protected ViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Does nothing by default. Each row kind overrides it to bind its own views.
		 */
		protected void update(int position) {
		}
	}
	
	public class ItemViewHolder extends ViewHolder {
		ImageView mNewImg;
		TextView mNewTitle;
	public ItemViewHolder(View itemView) {
			super(itemView);
			mNewImg = (ImageView) itemView.findViewById(R.id.team_img);
			mNewTitle = (TextView) itemView.findViewById(R.id.team_title);
		}
	
		@Override
		public void update(final int position) {
			// Only reached for positions below mTeamList.size(), because the footer position is
			// given a LoadMoreViewHolder instead.
			teamData = mTeamList.get(position);
			mNewTitle.setText(teamData.title); 
			// With an empty thumb no load starts. A recycled view then shows the default image.
			if(!StringUtil.isNull(teamData.thumb)){
				Picasso.with(mContext).load(teamData.thumb).placeholder(R.mipmap.team_default).into(mNewImg);
			} else {
				Picasso.with(mContext).cancelRequest(mNewImg);
				mNewImg.setImageResource(R.mipmap.team_default);
			}
			// The click handler is attached only if a listener was set before this bind. A
			// listener set later reaches only rows bound after that.
			if(mOnItemClickLitener!=null) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the position at click time, so the reported index matches the
						// row's current place even after items have moved.
						int pos = getLayoutPosition();
						mOnItemClickLitener.onItemClick(itemView, pos);
					}
				});
			}
		}
		
	}

	public class LoadMoreViewHolder extends ViewHolder {
		protected View iconLoading;
		protected View iconFinish;

		protected LoadMoreViewHolder(View itemView) {
			super(itemView);
			iconLoading = itemView.findViewById(R.id.item_load_more_icon_loading);
			iconFinish = itemView.findViewById(R.id.item_load_more_icon_finish);
		}

		protected void update(int position) {
			// Both icons follow the same condition: each is visible while loading and gone
			// otherwise.
			iconLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
			iconFinish.setVisibility(!loading ? View.GONE : View.VISIBLE);	
		  }
	}

	public interface OnItemClickLitener    
	{    
	    void onItemClick(View view, int position);   
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.update(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// With n teams and n at least PAGE_SIZE, there are n + 1 rows, and index n is the footer.
		// With fewer than PAGE_SIZE teams there are exactly n rows.
		return mTeamList.size() >= GlobalContanst.PAGE_SIZE ? mTeamList.size() + 1 : mTeamList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The footer is the last row, and only when the list holds at least PAGE_SIZE teams.
		return mTeamList.size() >= GlobalContanst.PAGE_SIZE && position == getItemCount() - 1 ? TYPE_LOAD_MORE : TYPE_NORMAL;
	}

}
