/*
 * Shows a team feed in a ListView, choosing one of four row layouts from each entry's model type.
 * The caller supplies the entries, team id and team name through updateDate. The list-size methods
 * and getView read that state. getView inflates a row or reuses a recycled one, keeps its
 * looked-up views in the view's tag, and binds the entry to them. Types 1 and 3 use the inner
 * holder classes, while types 2 and 4 hand binding to PhotoHolder and TeamVideoHolder. Type-3 rows
 * also open a save-or-share dialog on long press.
 */
package com.jalvinia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.FeedEntity;
import com.jalvinia.utils.CustomShareListener;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.view.viewholder.PhotoHolder;
import com.jalvinia.view.viewholder.TeamVideoHolder;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class TeamAdapter extends BaseAdapter{
	Context mContext;
	List<FeedEntity> mFeedEntityList;
	String teamId;
	String teamName;
	public TeamAdapter(Context context) {
		this.mContext = context;
	}
	/**
	 * Only stores the three values and does not notify the list. teamId and teamName are used only
	 * by photo rows in getView.
	 */
	public void updateDate(List<FeedEntity> mEntityList,String Id,String name){
		teamId = Id;
		this.mFeedEntityList = mEntityList;
		this.teamName = name;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before updateDate is called.
		return mFeedEntityList != null? mFeedEntityList.size(): 0;
	}
	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing when the list is null or the position is past its end.
		return mFeedEntityList !=null && mFeedEntityList.size()>position ? mFeedEntityList.get(position):null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedEntity feedEntity = mFeedEntityList.get(position);
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		// The case chosen here must match getItemViewType, because ListView only hands back a
		// convertView of the same type, and the holder cast on reuse relies on that.
		int type =  feedEntity.getModel_type();

		switch (type){
			case 1: {
				final JoinHolder holder;
				// The first bind inflates the row and caches its child views in the tag. Later
				// binds reuse the cached holder and skip findViewById.
				if(convertView==null) {
					 convertView = mLayoutInflater.inflate(R.layout.team_join_item,null);
					 holder = new JoinHolder();
			        holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
			        holder.name = (TextView) convertView.findViewById(R.id.name);
			        holder.time = (TextView)convertView.findViewById(R.id.time);
			        holder.content = (TextView)convertView.findViewById(R.id.content);
			        convertView.setTag(holder);
				}
				else{
					holder = (JoinHolder)convertView.getTag();
				}
		        Glide.with(mContext).load(feedEntity.getMessage1().getData().getAvatar_l()).asBitmap().into(holder.avatar);
		        String nameStr = feedEntity.getMessage1().getData().getPublisher();
		        holder.name.setText(nameStr);
		        String contentStr = feedEntity.getMessage1().getData().getContent();
		        // Passes the content, the publisher name and a blue colour to
		        // StringUtil.changeTextColor. The returned spannable is shown instead of the plain
		        // content.
		        SpannableStringBuilder spClan = StringUtil.changeTextColor(contentStr, nameStr, Color.parseColor("#1da1f2"));
		        holder.content.setText(spClan);
		        holder.time.setText(feedEntity.getSend_time());

				break;
			}
			case 2:{
				PhotoHolder photoHolder;
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.team_photo_iteam, null);
					photoHolder = new PhotoHolder(mContext, convertView);
					convertView.setTag(photoHolder);
				} else {
					photoHolder = (PhotoHolder)convertView.getTag();
				}
				// Photo rows are the only type that also receives the team id and name.
				photoHolder.refreshUI(feedEntity, teamId, teamName);
				break;
			}
			case 3:{
				final QrHolder holder;
				if(convertView==null) {
					 convertView = mLayoutInflater.inflate(R.layout.team_qrcode,null);
					 holder = new QrHolder();
			        holder.mImageView = (ImageView)convertView.findViewById(R.id.qrcode);
			        holder.mTextView = (TextView)convertView.findViewById(R.id.content);
			        convertView.setTag(holder);
				}
				else{
					holder = (QrHolder)convertView.getTag();
				}
				holder.mTextView.setText(feedEntity.getMessage3().getData().getContent());
				 // The team_default image shows until Glide finishes loading the QR image.
				 Glide.with(mContext).load(feedEntity.getMessage3().getData().getImg()).placeholder(R.mipmap.team_default).into(holder.mImageView);
				//长按二维码：保存到相册或分享给好友
				holder.mImageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final String[] arrayDia = new String[]{"保存到相册","分享给好友"};
						AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
						builder.setItems(arrayDia, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index into arrayDia: 0 saves the image and 1 opens
								// sharing.
								switch (which) {
									case 0:
										//保存到相册
										StringUtil.downloadImage(feedEntity.getMessage3().getData().getImg(),mContext);
										break;
									case 1:
										//好友分享
										UMShareListener mShareListener = new CustomShareListener((Activity)mContext);
										UMImage umImage = new UMImage(mContext,feedEntity.getMessage3().getData().getImg());
										new ShareAction((Activity)mContext).withMedia(umImage)
												.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
												.setCallback(mShareListener).open();
										break;
									default:
										break;
								}
								dialog.dismiss();
							}
						});
						builder.create().show();
						// Returning true consumes the long press, so no normal click follows it.
						return true;
					}
				});

				break;
				}
			case 4:{
				TeamVideoHolder videoHolder;
				if(convertView==null) {
					 convertView = mLayoutInflater.inflate(R.layout.team_video_item,null);
					videoHolder = new TeamVideoHolder(mContext, convertView);
			        convertView.setTag(videoHolder);
				}
				else{
					videoHolder = (TeamVideoHolder)convertView.getTag();
				}
				videoHolder.refreshUI(feedEntity,position);
				break;
			}
		}
		// For a model type outside 1 to 4, no case runs and convertView is returned as passed in.
		return convertView;
	}
	class JoinHolder{
		ImageView avatar;
		TextView name, time;
		TextView content;
	}
	class QrHolder{
		ImageView mImageView;
		TextView mTextView;
	}
	@Override
	public int getViewTypeCount() {
		// Five types cover the indices 0 to 4, so model types 1 to 4 can be returned directly.
		// ListView requires every value from getItemViewType to stay below this count.
		return 5;
	}
	@Override
	public int getItemViewType(int position) {
		// An out-of-range position falls back to BaseAdapter's default type, 0.
		return mFeedEntityList != null && position < mFeedEntityList.size() ? mFeedEntityList.get(position).getModel_type() : super.getItemViewType(position);
	}
}
