/*
 * Maps an input track's MediaFormat to the format its video or audio is encoded as.
 */
package transcoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
