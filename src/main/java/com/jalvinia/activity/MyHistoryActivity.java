/*
 * Lists locally stored watch history and supports batch deletion in a multiple-choice mode.
 * getVideoList reads all records from HisDaoImpl into mVideoList, and HisAdapter shows them,
 * drawing a checked or unchecked mark per row while choiceFlag is set. Checked row ids double as
 * list positions, so shanchu maps them back to records, deletes them by video id, then rebuilds
 * the list and leaves choice mode through quxiao. The right icon, the cancel text and the back key
 * all toggle or leave choice mode, while quanxuan and the state flag drive select-all and
 * clear-all.
 */
package com.jalvinia.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.db.HisDaoImpl;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyHistoryActivity extends BaseActivity {
	@ViewInject(R.id.right_icon)
	ImageView rightIcon;
	@ViewInject(R.id.list_view)
	ListView mListView;
	@ViewInject(R.id.buttom_control)
	LinearLayout buttomLayout;
	@ViewInject(R.id.quanxuan)
	TextView quanxuan;
	@ViewInject(R.id.shanchu)
	TextView shanchu;
	@ViewInject(R.id.toolbar_title)
	TextView toolTitle;
	@ViewInject(R.id.back_icon)
	ImageView backIcon;
	@ViewInject(R.id.right_tx)
	TextView rightTx;
	@ViewInject(R.id.go_see)
	TextView empty;
	@ViewInject(R.id.load_progress)
	ProgressBar mProgressBar;

	HisDaoImpl historyDBUtils = HisDaoImpl.getInstance(this);
	/**
	 * True while multiple-choice mode is on; getView reads it to show the per-row delete mark.
	 */
	boolean choiceFlag;
	/**
	 * True means the next select-all tap checks every row; false means it clears them.
	 */
	boolean state = true;
	/**
	 * Positions of the checked rows, valid because the adapter's ids are positions.
	 */
	long[] ids = new long[] {};
	String teamId;
	List<BaseVideoBean> mVideoList = new ArrayList<BaseVideoBean>();
	HisAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_study_dance);

		ViewUtils.inject(this);
		rightIcon.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		rightIcon.setImageResource(R.mipmap.d_delete_icon);
		toolTitle.setText("观看历史");
		rightTx.setText("取消");
		empty.setText("什么也没有");
	}

	@Override
	protected void initListener() {
		backIcon.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		rightTx.setOnClickListener(this);
		quanxuan.setOnClickListener(this);
		shanchu.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// ListView has already toggled the tapped row's check state before calling this
				// listener, so the counts read here include the tap.
				if (ListView.CHOICE_MODE_MULTIPLE == mListView.getChoiceMode()) {
					// in selection mode a tap toggles the item for deletion
					ids = mListView.getCheckedItemIds();
					shanchu.setText("删除(" + mListView.getCheckedItemCount() + ")");
					// When every row is checked the button switches to "取消全选" and state to false,
					// so the next tap clears all.
					if (mListView.getCheckedItemCount() == mVideoList.size()) {
						quanxuan.setText("取消全选");
						state = false;
					} else {
						quanxuan.setText("全选");
						state = true;
					}
					mAdapter.notifyDataSetChanged();
				} else {
					BasePromote.toPlayVideo(MyHistoryActivity.this, mVideoList
							.get(position).getId());
				}
			}
		});
	}

	@Override
	protected void initData() {
		mAdapter = new HisAdapter();
		mListView.setAdapter(mAdapter);
		getVideoList();
	}

	public void getVideoList() {
		List<BaseVideoBean> entityList = historyDBUtils.queryAllVideoInfo();
		// An empty result leaves mVideoList and the adapter untouched; after initData's fresh
		// adapter that means a count of 0.
		if (entityList.size() > 0) {
			mVideoList.clear();
			mVideoList.addAll(entityList);
			mAdapter.updateData(mVideoList);
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
			rightIcon.setVisibility(View.GONE);
		}
	}

	public void shanchu() {
		if (ids.length != 0 && ids != null) {
			for (int a = 0; a < ids.length; a++) {
				// Each checked id is a row position, since getItemId returns the position, so it
				// indexes mVideoList directly.
				historyDBUtils.deleteVideoInfo(mVideoList.get((int) ids[a])
						.getId());
			}
			// initData builds a new adapter and queries the database again, so rows deleted above
			// disappear and positions are renumbered.
			initData();
			quxiao();
			ids = new long[] {};
		}
	}

	public void quxiao() {
		setChoiceMode(false);
		mListView.clearChoices();
		shanchu.setText("删除");
		quanxuan.setText("全选");
		state = true;
	}

	public void quanxuan() {
		// Example with 5 rows and state true: all 5 are checked, state flips to false, and the
		// labels become "取消全选" and "删除(5)".
		for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
			mListView.setItemChecked(i, state);
		}
		ids = mListView.getCheckedItemIds();
		state = !state;
		if (state) {
			quanxuan.setText("全选");
		} else {
			quanxuan.setText("取消全选");
		}
		shanchu.setText("删除(" + mListView.getCheckedItemCount() + ")");
		mAdapter.notifyDataSetChanged();
	}

	public void setChoiceMode(boolean flag) {
		// Entering the mode shows the bottom bar and cancel text and hides the delete icon;
		// leaving reverses each.
		mListView.setChoiceMode(flag ? mListView.CHOICE_MODE_MULTIPLE
				: mListView.CHOICE_MODE_NONE);
		buttomLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
		rightTx.setVisibility(flag ? View.VISIBLE : View.GONE);
		rightIcon.setVisibility(flag ? View.GONE : View.VISIBLE);
		choiceFlag = flag;
		// Rows are redrawn so getView can show or hide the delete marks for the new choiceFlag.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void processClick(View v) throws JSONException {
		switch (v.getId()) {
		case R.id.quanxuan:
			quanxuan();
			break;
		case R.id.shanchu:
			shanchu();
			break;
		case R.id.back_icon:
			finish();
			break;
		case R.id.right_tx:
			quxiao();
			break;
		case R.id.right_icon:
			// The delete icon toggles choice mode; leaving it this way keeps the checked rows,
			// unlike quxiao.
			if (!choiceFlag) {
				setChoiceMode(true);
			} else {
				setChoiceMode(false);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back in choice mode leaves the mode and resets the labels, as quxiao does, instead
			// of closing the screen.
			if (choiceFlag) {
				setChoiceMode(false);
				mListView.clearChoices();
				shanchu.setText("删除");
				quanxuan.setText("全选");
				state = true;
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the same list object the activity passes in, so later changes to mVideoList show after
	 * notifyDataSetChanged.
	 */
	class HisAdapter extends BaseAdapter {

		List<BaseVideoBean> mVideoList;

		public void updateData(List<BaseVideoBean> datav) {
			this.mVideoList = datav;
			notifyDataSetChanged();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getCount() {
			// Returns 0 until updateData has been called, which is the case when the history is
			// empty.
			return mVideoList != null ? mVideoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mVideoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			BaseVideoBean videoEntity = mVideoList.get(position);
			if (convertView == null) {
				convertView = View.inflate(MyHistoryActivity.this,
						R.layout.item_video_3, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.video_img);
				viewHolder.del = (ImageView) convertView
						.findViewById(R.id.del_icon);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.video_title);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.video_watch_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The mark reflects the ListView's own check state for this position, so every toggle
			// is followed by notifyDataSetChanged.
			viewHolder.del.setVisibility(choiceFlag ? View.VISIBLE : View.GONE);
			viewHolder
					.del
					.setImageResource(mListView.isItemChecked(position) ? R.mipmap.d_delete
							: R.mipmap.undelete);

			viewHolder.title.setText(videoEntity.getTitle());
			viewHolder.time.setText(videoEntity.getPub_time());

			// With no image URL any pending load is cancelled and the default image is shown.
			if (!StringUtil.isNull(videoEntity.getImg())) {
				Picasso.with(MyHistoryActivity.this)
						.load(videoEntity.getImg())
						.placeholder(R.mipmap.video_default).into(viewHolder.img);
			} else {
				// A recycled row may still have a load pending from its previous item, which would
				// otherwise replace the default image later.
				Picasso.with(MyHistoryActivity.this).cancelRequest(viewHolder.img);
				viewHolder.img.setImageResource(R.mipmap.video_default);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView img;
		ImageView del;
		TextView title;
		TextView time;
	}
}
