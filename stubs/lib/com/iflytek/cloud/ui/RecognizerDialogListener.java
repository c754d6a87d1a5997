// Stand-in for iFlytek speech (com.iflytek.cloud.ui.RecognizerDialogListener): results of RecognizerDialog.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * Receives dictated text, with isLast marking the final piece, or an error.
 */
public interface RecognizerDialogListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
