package transcoder.compat;

import java.nio.ByteBuffer;

import transcoder.engine.MyMediaCodec;

/**
 * Gives access to the input and output buffers of a MyMediaCodec by index.
 */
public class MediaCodecBufferCompatWrapper {

    final MyMediaCodec mMediaCodec;

    /**
     * Each getter forwards straight to the wrapped codec; nothing is cached here.
     */
    public MediaCodecBufferCompatWrapper(MyMediaCodec myMediaCodec) {
        mMediaCodec = myMediaCodec;
    }

    public ByteBuffer getInputBuffer(int index) {
        return mMediaCodec.getInputBuffer(index);
    }

    public ByteBuffer getOutputBuffer(int index) {
        return mMediaCodec.getOutputBuffer(index);
    }
}
