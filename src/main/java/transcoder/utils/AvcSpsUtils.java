/*
 * Returns the buffer's byte at absolute index 0 without moving its position.
 */
package transcoder.utils;

import java.nio.ByteBuffer;

public class AvcSpsUtils {
    public static byte getProfileIdc(ByteBuffer spsBuffer){
        return spsBuffer.get(0);
    }
}
