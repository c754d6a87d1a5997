/*
 * Shows a list of photo URLs as image tiles in a RecyclerView, reusing the team item layout with
 * its title hidden. Each bind loads the URL through xUtils BitmapUtils, with video_default shown
 * while loading and on failure. A tap reports the row's current layout position to the registered
 * listener.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamPhotoListAdapter extends RecyclerView.Adapter<TeamPhotoListAdapter.ItemViewHolder> {
	Context mContext;
	/**
	 * Overwritten by every bind, so it holds only the most recently bound URL.
	 */
	String photoUrl;
	JalviNiaApplication application;
	private List<String> mPhotoList;
	BitmapUtils bitmapUtils;
	OnItemClickLitener mOnItemClickLitener;

    public TeamPhotoListAdapter(ArrayList<String> mList,Context context) {
     mPhotoList = mList;
     mContext = context;
     application = JalviNiaApplication.getInstance();
     // Stable ids come from getItemId, which returns the position, so an id belongs to a position
     // and not to a URL.
     this.setHasStableIds(true);
     bitmapUtils = new BitmapUtils(mContext);
    }

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView team_title;
		ImageView mNewImg;

		public ItemViewHolder(View itemView) {
			super(itemView);
			mNewImg=(ImageView) itemView.findViewById(R.id.team_img);
			team_title = (TextView) itemView.findViewById(R.id.team_title);
			// The default image covers the tile before its first load, and the title is hidden
			// because these tiles carry only an image.
			mNewImg.setImageResource(R.mipmap.video_default);
			team_title.setVisibility(View.GONE);
		}

		public void setDatas(final int position) {
			mNewImg.setTag(""+position);
			photoUrl = mPhotoList.get(position);
			// Re-applies the same defaults to the shared BitmapUtils on each bind before display
			// starts the load for this URL.
			bitmapUtils.configDefaultLoadingImage(R.mipmap.video_default);
			bitmapUtils.configDefaultLoadFailedImage(R.mipmap.video_default);
			bitmapUtils.display(mNewImg, photoUrl);
			// The tap handler is attached only if a listener was set before this bind.
			if(mOnItemClickLitener!=null) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = getLayoutPosition();
						mOnItemClickLitener.onItemClick(itemView, pos);
					}
				});
			}
		}
		
	}

	//设置回调接口    
    public interface OnItemClickLitener    
    {    
        void onItemClick(View view, int position);   
    }  

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null root means the layout params on the XML root are not applied to
		// the tile.
		View view = View.inflate(parent.getContext(), R.layout.base_item_danceteam,
				null);
		ItemViewHolder holder = new ItemViewHolder(view);

		return holder;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		holder.setDatas(position);
	}

	@Override
	public int getItemCount() {
		// A null list gives zero tiles.
		return mPhotoList != null ? mPhotoList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnItemClickLitener(
			OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
