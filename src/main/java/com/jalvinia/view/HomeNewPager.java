/*
 * Shows a pager page with a grid of video rows plus two pickers: a full-screen popup for choosing
 * a pair of category tags and a dialog for choosing a sort order. initViews inflates the layout
 * and injects the annotated fields, so it must run before initData, which attaches listeners to
 * those fields. The popup and the dialog do not touch the title views directly; each posts a
 * Message to mHandler, and the handler updates the titles. Scrolling the grid broadcasts its
 * direction to the host activity.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HomeNewPager extends BaseDetailPager implements View.OnClickListener
{
	/**
	 * The annotated fields are filled by ViewUtils.inject in initViews from the inflated layout
	 * and stay null until then.
	 */
	@ViewInject(R.id.choose_title)
	private RelativeLayout choosetitle;
	@ViewInject(R.id.sort_title)
	private TextView sorttitle;
	@ViewInject(R.id.choose_title1)
	private TextView choosetitle1;
	@ViewInject(R.id.choose_title2)
	private TextView choosetitle2;
	@ViewInject(R.id.grid_new)
	private GridView gridViewnew;
	@ViewInject(R.id.choose_title_icon)
	ImageView choose_icon;
	private View view;
	/**
	 * Current tag texts, snapshotted when the popup opens and used by the handler as fallbacks
	 * when the popup sends no pick.
	 */
	private String classTitle1;
	private String classTitle2;
	private AlertDialog adialog;
	/**
	 * First visible grid position seen by the previous onScroll call; starts at 0.
	 */
	private int mPreviousVisibleItem;

	public HomeNewPager(Activity activity)
	{
		super(activity);
	}

	@Override
	public View initViews()
	{
		// Kept in a field so onClick can pass it as the anchor for the popup.
		view = View.inflate(mActivity, R.layout.home_pager_new, null);
		// Injection must follow inflation, because the ids are looked up inside view.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData()
	{
		choosetitle.setOnClickListener(this);
		sorttitle.setOnClickListener(this);
		gridViewnew.setAdapter(new NewVideoAdapter());

		gridViewnew.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Only a change in the first visible position counts as movement: going from 3 to
				// 5 sends SCROLLVIEW_UP, from 5 to 3 sends SCROLLVIEW_DOWN, and a repeat of 3
				// sends nothing.
				if (firstVisibleItem > mPreviousVisibleItem)
				{
					Intent intent = new Intent("SCROLLVIEW_UP");
					mActivity.sendBroadcast(intent);
				} else if (firstVisibleItem < mPreviousVisibleItem)
				{
					Intent intent = new Intent("SCROLLVIEW_DOWN");
					mActivity.sendBroadcast(intent);
				}
				mPreviousVisibleItem = firstVisibleItem;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.choose_title:
			// Snapshot the titles before opening the popup so the handler can fall back to them.
			classTitle1 = choosetitle1.getText().toString();
			classTitle2 = choosetitle2.getText().toString();
			// The up arrow marks the popup as open; handler case 1 switches it back to the down
			// arrow.
			choose_icon.setImageResource(R.mipmap.sort_up);
			new PopupWindows(mActivity, view);
			break;
		case R.id.sort_title:
			showSortDialog();
			break;
		default:
			break;
		}

	}

	private void showSortDialog()
	{
		final String[] items =
		{ "最新发布", "热门排行", "最多讨论", "最多分享" };
		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mActivity);
		builder.setTitle("排序");
		builder.setIcon(R.mipmap.sort);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{
				Message msg = new Message();
				Bundle bd = new Bundle();
				// which is the tapped row's index into items, so the chosen label itself is sent.
				bd.putString("sort", items[which]);
				msg.setData(bd);
				msg.what = 2;
				mHandler.sendMessage(msg);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Handler built with no Looper argument, so it runs on the thread that constructs the pager;
	 * both senders post to it.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			switch (msg.what)
			{
			// 设置弹窗选择结果
			case 1:
				// The two-argument getString returns the default when the key is missing or holds
				// null. For example, if only the second grid was tapped, tagone is null and the
				// title keeps classTitle1.
				String tag1 = bd.getString("tagone", classTitle1);
				String tag2 = bd.getString("tagtwo", classTitle2);
				choosetitle1.setText(tag1);
				choosetitle2.setText(tag2);
				choose_icon.setImageResource(R.mipmap.sort_down);
				classTitle1 = tag1;
				classTitle2 = tag2;
				break;
			// 设置排序结果
			case 2:
				String sort = bd.getString("sort");
				sorttitle.setText(sort);
				break;
			default:
				break;
			}
		}
	};

	public class PopupWindows extends PopupWindow
	{
		/**
		 * Each popup instance starts with no choice; a later tap in the same grid overwrites the
		 * earlier one.
		 */
		String tagOne = null;
		String tagTwo = null;

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent)
		{
			View view = View.inflate(mContext, R.layout.choose_classify, null);
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// The background, focusable and outside-touchable settings let an outside touch close
			// the popup. That path sends no message, so the handler does not run.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			this.update();
			// Content listeners are attached after the window is shown; the grids have no adapters
			// until this call.
			initPopuData(view);
		}

		public void initPopuData(View v)
		{
			GridView mSquareDance = null;
			GridView mNationalDance = null;
			mSquareDance = (GridView) v.findViewById(R.id.square_dance);
			mNationalDance = (GridView) v.findViewById(R.id.national_dance);
			Button close = (Button) v.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only the close button reports a choice, and tags still null at this point
					// fall back in the handler.
					Message msg = new Message();
					Bundle bd = new Bundle();
					bd.putString("tagone", tagOne);
					bd.putString("tagtwo", tagTwo);
					msg.setData(bd);
					msg.what = 1;
					mHandler.sendMessage(msg);
					PopupWindows.this.dismiss();
				}
			});
			final String[] squareArr =
			{ "美丽中国", "美丽美国", "美丽英国", "美丽德国", "美丽香港", "美丽日本", "美丽澳洲", "美丽迪拜", "美丽深圳" };
			final String[] nationalArr =
			{ "拉丁舞", "伦巴", "桑巴", "恰恰", "斗牛", "牛仔", "摩登舞", "维也纳", "华尔兹" };
			ArrayAdapter<String> squareDanceAdapter = new ArrayAdapter<String>(mActivity, R.layout.text_view, squareArr);
			mSquareDance.setAdapter(squareDanceAdapter);
			ArrayAdapter<String> nationalDanceAdapter = new ArrayAdapter<String>(mActivity, R.layout.text_view, nationalArr);
			mNationalDance.setAdapter(nationalDanceAdapter);
			mSquareDance.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// position indexes the same array the adapter shows, so the tap maps to the
					// visible label.
					tagOne = squareArr[position];
				}
			});

			mNationalDance.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					tagTwo = nationalArr[position];
				}
			});
		}
	}

	class NewVideoAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// A fixed count of 10 rows; getItem and getItemId both just echo the position.
			return 10;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Inflate and look up the child views only for a new row; a recycled row gets its
			// holder back from the tag.
			if (convertView == null)
			{
				convertView = View.inflate(mActivity, R.layout.item_history, null);
				viewHolder = new ViewHolder();
				viewHolder.mNewImg = (ImageView) convertView.findViewById(R.id.history_img);
				viewHolder.mNewTitle = (TextView) convertView.findViewById(R.id.history_title);
				viewHolder.mNewCount = (TextView) convertView.findViewById(R.id.history_watch_count);
				viewHolder.mNewTime = (TextView) convertView.findViewById(R.id.history_time);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every row receives the same fixed texts, and the image view is left unchanged.
			viewHolder.mNewTime.setText("2015-12-07");
			viewHolder.mNewTitle.setText("最新视频 小辣椒首发");
			viewHolder.mNewCount.setText("2008,28");
			return convertView;
		}

		class ViewHolder
		{
			ImageView mNewImg;
			TextView mNewTitle;
			TextView mNewCount;
			TextView mNewTime;
		}

	}

	/**
	 * Receiver whose onReceive has an empty body.
	 */
	class DATAReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

		}
	}
}
