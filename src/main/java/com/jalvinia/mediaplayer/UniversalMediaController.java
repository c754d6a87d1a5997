/*
 * Overlay control bar built in code. The top row holds back, a weighted title and more; the bottom
 * row holds play/pause, a stretching spacer and a fullscreen toggle. Clicks either act on the
 * attached UniversalVideoView or are forwarded to the OnBackClickLinster, and every handler copes
 * with either being unset. Icons follow the player's state: the view pushes changes through
 * updatePausePlay and updateScaleButton, and the click handlers never swap icons themselves.
 */
package com.jalvinia.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 播放控制条：顶部返回、标题、更多；底部播放/暂停和全屏切换。
 */
public class UniversalMediaController extends FrameLayout {

    /**
     * onBackClick is only ever called with false. onRightClick receives the player's fullscreen
     * flag at the moment of the click.
     */
    public interface OnBackClickLinster {
        void onBackClick(boolean landScape);

        void onRightClick(boolean landScape);
    }

    /**
     * Null until setMediaPlayer runs. Every handler checks it, so taps before attachment do
     * nothing to playback.
     */
    private UniversalVideoView mPlayer;
    private OnBackClickLinster mOnBackClickLinster;
    private final LinearLayout mTopLayout;
    private final TextView mTitle;
    private final ImageView mPauseButton;
    private final ImageView mScaleButton;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopLayout = new LinearLayout(context);
        mTopLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = button(android.R.drawable.ic_menu_revert);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        ImageView more = button(android.R.drawable.ic_menu_more);
        mTopLayout.addView(back);
        // Width 0 with weight 1 makes the single-line title fill the space between the two icons,
        // so a long title is cut off instead of pushing the more button out.
        mTopLayout.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTopLayout.addView(more);
        addView(mTopLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        mPauseButton = button(android.R.drawable.ic_media_play);
        mScaleButton = button(android.R.drawable.ic_menu_crop);
        bottom.addView(mPauseButton);
        // An empty spacer 1 px high with weight 1 takes the free width and pushes the scale button
        // to the right edge.
        bottom.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bottom.addView(mScaleButton);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In fullscreen, back only leaves fullscreen. Otherwise it is forwarded with
                // landScape false, and it is silently dropped when no listener is set.
                if (mPlayer != null && mPlayer.isFullscreen()) {
                    mPlayer.setFullscreen(false);
                } else if (mOnBackClickLinster != null) {
                    mOnBackClickLinster.onBackClick(false);
                }
            }
        });
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackClickLinster != null) {
                    mOnBackClickLinster.onRightClick(mPlayer != null && mPlayer.isFullscreen());
                }
            }
        });
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                // The view's start/pause overrides refresh this button's icon, so the handler does
                // not change it here.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            }
        });
        mScaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.setFullscreen(!mPlayer.isFullscreen());
                }
            }
        });
    }

    private ImageView button(int icon) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        // 8 dp converted to pixels and truncated; for example, density 2.0 gives 16 px of padding
        // on each side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /**
     * Called from UniversalVideoView.setMediaController. It refreshes the icon at once so the icon
     * matches the player's current state.
     */
    void setMediaPlayer(UniversalVideoView player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Shows the pause icon only while the player reports playing; with no player it shows play.
     */
    void updatePausePlay() {
        mPauseButton.setImageResource(mPlayer != null && mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    void updateScaleButton(boolean fullscreen) {
        mScaleButton.setImageResource(fullscreen ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_crop);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTopTitleHide(boolean hide) {
        // GONE rather than INVISIBLE, so the hidden top row also gives up its space in the layout.
        mTopLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setOnBackClickLinster(OnBackClickLinster listener) {
        mOnBackClickLinster = listener;
    }
}
