/*
 * Holds one shared, lazily created instance whose two overlay lists callers fill before starting a
 * transcode. transcodeFromSource wraps those lists in an EffectLayer, computes its time range,
 * gathers up to two input URIs and hands everything to VideoTranscoder; cancellation is forwarded
 * to that same VideoTranscoder instance.
 */
package transcoder.engine;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import transcoder.VideoTranscoder;
import transcoder.engine.displayObject.AnimationBitmap;
import transcoder.engine.displayObject.AnimationText;
import transcoder.format.MediaPreSet;

public class MediaTranscoder {

    private static MediaTranscoder _instance = null;
    private static final int PROGRESS_BAR_MAX = 1000;
    public ArrayList<AnimationBitmap> animationBitmaps;
    public ArrayList<AnimationText> animationTexts;

    /**
     * The first call creates the instance and runs init before returning it, so the lists exist
     * from the start; later calls return the same object.
     */
    public static MediaTranscoder get_instance() {
        if (_instance == null) {

            _instance = new MediaTranscoder();
            _instance.init();


        }
        return _instance;
    }

    private void init() {
        animationTexts = new ArrayList<>();
        animationBitmaps = new ArrayList<>();
    }

    public void transcodeFromSource(Context context, String sourceInputMediaPath1,String sourceInputMediaPath2, String dstMediaPath,MediaPreSet mediaPreSet, boolean passThough, VideoTranscoder.Listener listener) throws IOException {


        EffectLayer effectLayer = new EffectLayer();
        // The EffectLayer gets these same list objects, not copies, and getTimeRange reads them
        // right away, so layers must be added before this call.
        effectLayer.animationBitmaps = animationBitmaps;
        effectLayer.animationTexts = animationTexts;
        effectLayer.getTimeRange();

        ArrayList<Uri> inputSources = new ArrayList<>();
        // A null path is skipped; with both paths null the input list is empty.
        if (sourceInputMediaPath1 != null) {
            inputSources.add( Uri.parse(sourceInputMediaPath1));
        }
        if (sourceInputMediaPath2 != null) {
            inputSources.add( Uri.parse(sourceInputMediaPath2));
        }

        VideoTranscoder.getInstance().transcodeVideo(context, inputSources, dstMediaPath,mediaPreSet,effectLayer, passThough, listener);
    }

    public void setCanceld(boolean canceld) {
        VideoTranscoder.getInstance().setCanceld(canceld);
    }
}
