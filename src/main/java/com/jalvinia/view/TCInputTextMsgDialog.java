/*
 * Builds its views in onCreate, so a listener set before show() receives both sends and keyboard
 * reports. The confirm button and a global-layout watcher on the root both report through the one
 * listener field.
 */
package com.jalvinia.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvinia.R;

/**
 * Bottom input bar for a comment: the typed text goes to the listener on send, and the height
 * of the soft keyboard is reported when it opens.
 */
public class TCInputTextMsgDialog extends Dialog {

    public interface OnTextSendListener {
        void onTextSend(String msg, boolean tanmuOpen);

        void onSoftKeyShow(int height);
    }

    /**
     * May be null; sends and keyboard heights are then dropped.
     */
    private OnTextSendListener mOnTextSendListener;
    private EditText messageTextView;
    /**
     * Last measured keyboard height, so one keyboard opening is reported once even though layout
     * passes repeat.
     */
    private int mLastKeyHeight;

    public TCInputTextMsgDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        this.mOnTextSendListener = onTextSendListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_text_msg);
        getWindow().setGravity(Gravity.BOTTOM);
        messageTextView = (EditText) findViewById(R.id.et_input_message);
        Button confirmBtn = (Button) findViewById(R.id.confrim_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text keeps the dialog open with a toast; the second
                // argument to onTextSend is always false.
                String msg = messageTextView.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(getContext(), "请输入文字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mOnTextSendListener != null) {
                    mOnTextSendListener.onTextSend(msg, false);
                }
                // Clears the field before dismissing, so the next show() starts empty.
                messageTextView.setText("");
                dismiss();
            }
        });
        final View root = findViewById(R.id.rl_inputdlg_view);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // Keyboard height is the part of the screen below the visible frame, e.g. root
                // 1920 px and visible bottom 1100 gives 820 px; zero or less means the keyboard is
                // hidden.
                int keyHeight = root.getRootView().getHeight() - r.bottom;
                if (keyHeight > 0 && keyHeight != mLastKeyHeight && mOnTextSendListener != null) {
                    mOnTextSendListener.onSoftKeyShow(keyHeight);
                }
                // Also updated on zero, so hiding the keyboard and reopening it at the same height
                // reports it again.
                mLastKeyHeight = keyHeight;
            }
        });
    }
}
