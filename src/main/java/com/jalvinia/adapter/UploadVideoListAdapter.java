/*
 * Lists the user's published videos in a RecyclerView, with a load-more footer appended once at
 * least one full page is held. Each row shows a thumbnail, title, and play and comment counts.
 * Playable videos may show an icon or a sync button, and unplayable ones show a cause text
 * instead. The caller sets the join flag, the loading flag and the listener. Row click, row long
 * press and the sync button each report the row's current layout position through the listener's
 * three callbacks.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.PubVideoBean;
import com.jalvinia.utils.GlobalContanst;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class UploadVideoListAdapter extends RecyclerView.Adapter<UploadVideoListAdapter.ViewHolder> {
	Context mContext;
	private boolean loading = false;
	private final int TYPE_NORMAL = 0;
	private final int TYPE_LOAD_MORE = 1;
	private LayoutInflater inflater;
	List<PubVideoBean.PubVideo.VideoEntity> mVideoList;
	BitmapUtils bitmapUtils;
	/**
	 * Shared across holders and overwritten by every bind, so it holds only the most recently
	 * bound video.
	 */
	PubVideoBean.PubVideo.VideoEntity videoData;
	OnItemClickLitener mOnItemClickLitener;
	/**
	 * Read during each bind. The sync button can appear only while this is true.
	 */
	boolean isJoin;
	public UploadVideoListAdapter(List<PubVideoBean.PubVideo.VideoEntity> InforList,Context context) {
		mVideoList = InforList;
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.setHasStableIds(true);
		bitmapUtils = new BitmapUtils(mContext);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * Affects only rows bound after the call, since visibility is decided in update.
	 */
	public void isJointeam(boolean is){
		isJoin = is;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean canLoadMore() {
		// A list shorter than PAGE_SIZE is taken as the last page. A fetch already running also
		// blocks a new one.
		return mVideoList.size() >= GlobalContanst.PAGE_SIZE && !loading;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder vholder=null;
		switch (viewType){
		case TYPE_LOAD_MORE:
			vholder = new LoadMoreViewHolder(inflater.inflate(R.layout.activity_item_load_more, parent, false));
			break;

		default:
			vholder = new ItemViewHolder(inflater.inflate(R.layout.item_mypublicsh_video, parent, false));
			break;
		}			
		return vholder;
	}	

	public class ViewHolder extends RecyclerView.ViewHolder {
		protected ViewHolder(View itemView) {
			super(itemView);
		}

		protected void update(int position) {
		}
	}

	public class ItemViewHolder extends ViewHolder {
		ImageView mPublishVideoImg;
		TextView mPublishVideoTitle;
		TextView  mPublishVideoState;
		TextView  mSycn;
		ImageView is_icon;
		TextView playCount;
		TextView commentCount;

		public ItemViewHolder(View itemView) {
			super(itemView);
			mPublishVideoImg = (ImageView) itemView.findViewById(R.id.publish_video_img);
			mPublishVideoTitle =(TextView)itemView.findViewById(R.id.publish_video_title);
			mPublishVideoState =(TextView)itemView.findViewById(R.id.publish_video_state);
			is_icon = (ImageView) itemView.findViewById(R.id.is_icon);
			mSycn = (TextView) itemView.findViewById(R.id.sycn);
			playCount = (TextView) itemView.findViewById(R.id.play_count);
			commentCount = (TextView) itemView.findViewById(R.id.comment_count);
		}

		@Override
		public void update(final int position) {
			// Only reached for positions below mVideoList.size(), because the footer position gets
			// a LoadMoreViewHolder instead.
			videoData = mVideoList.get(position);
			mPublishVideoTitle.setText(videoData.title);
			// Both views are reset to hidden first so a recycled row does not keep the previous
			// video's state.
			mSycn.setVisibility(View.GONE);
			is_icon.setVisibility(View.GONE);
			// A playable video with is_icon shows the icon and hides sync. A playable video
			// without it shows sync only when isJoin is set. An unplayable video hides sync and
			// shows getCause() as its state text.
			if(videoData.is_play()){
				if(videoData.is_icon){
					is_icon.setVisibility(View.VISIBLE);
				}else{
					is_icon.setVisibility(View.GONE);
					if(isJoin)
					mSycn.setVisibility(View.VISIBLE);
				}
				mPublishVideoState.setVisibility(View.GONE);

			}else{
				mSycn.setVisibility(View.GONE);
				mPublishVideoState.setVisibility(View.VISIBLE);
				mPublishVideoState.setText(videoData.getCause());
			}
			commentCount.setText(videoData.comment_count);
			playCount.setText(videoData.play_count);
			// The label and background are set even while the button is hidden, so they are
			// already correct whenever it is visible. isShow_sync_team picks the blue "同步到" style
			// or the grey "撤销" style.
			if(videoData.isShow_sync_team()){
				mSycn.setText("同步到");
				mSycn.setBackgroundResource(R.drawable.radius_360_blue);
			}else{
				mSycn.setText("撤销");
				mSycn.setBackgroundResource(R.drawable.radius_gery);
			}
			Glide.with(mContext).load(videoData.getThumb()).asBitmap().placeholder(R.mipmap.video_default).into(mPublishVideoImg);
			// All three handlers are attached only if a listener was set before this bind.
			if(mOnItemClickLitener!=null) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = getLayoutPosition();
						mOnItemClickLitener.onItemClick(itemView, pos);
					}
				});

				  itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int pos = getLayoutPosition();
						// Returning true consumes the long press, so the row's click handler does
						// not also fire.
						mOnItemClickLitener.onItemLongClick(v, pos);
						return true;
					}
				});

				mSycn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int pos = getLayoutPosition();
						// Passes the sync button itself as the view, not the whole row.
						mOnItemClickLitener.onSycnClick(view, pos);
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
		void onItemLongClick(View view, int position);
		void onSycnClick(View view, int position);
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
		// With n videos and n at least PAGE_SIZE, there are n + 1 rows, and index n is the footer.
		// With fewer than PAGE_SIZE videos there are exactly n rows.
		return mVideoList.size() >= GlobalContanst.PAGE_SIZE ? mVideoList.size() + 1 : mVideoList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The footer type applies only to the last row, and only when at least PAGE_SIZE videos
		// are loaded.
		return mVideoList.size() >= GlobalContanst.PAGE_SIZE && position == getItemCount() - 1 ? TYPE_LOAD_MORE : TYPE_NORMAL;
	}

}
