/*
 * Gives the decoder a Surface backed by an external OES texture and waits on the frame-available
 * callback for each frame. Each latched frame is then drawn as a full-viewport quad into whatever
 * EGL surface is current. The constructor and all draw calls issue GL commands, so they need a
 * current GLES2 context, the same one in which updateTexImage runs. Per frame, callers run
 * awaitNewImage and then drawImage with the frame's time. drawImage composites the EffectLayer's
 * canvas drawing on top as a blended RGBA texture, after the frame is turned by the input rotation
 * set beforehand.
 */
package transcoder.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The decoder renders into this surface's texture. drawImage draws the frame, turned from the
 * input's rotation to the output's, into the current EGL surface (the encoder's), then the effect
 * layer's overlays for that time on top.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Upper bound on one awaitNewImage call; a frame not delivered within 2500 ms raises a
     * RuntimeException.
     */
    private static final long FRAME_TIMEOUT_MS = 2500;
    /**
     * Shared by both programs. uMVPMatrix places the quad, and uSTMatrix maps its texture
     * coordinates: the SurfaceTexture transform for the frame, the flip for the overlay.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * Samples the decoder's external texture, which needs the OES extension and
     * samplerExternalOES; a plain sampler2D cannot read it.
     */
    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /**
     * Samples the overlay bitmap uploaded as an ordinary 2D texture.
     */
    private static final String RGBA_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    // x, y, z, u, v
    private static final float[] QUAD = {
            -1f, -1f, 0, 0f, 0f,
            1f, -1f, 0, 1f, 0f,
            -1f, 1f, 0, 0f, 1f,
            1f, 1f, 0, 1f, 1f,
    };

    private final EffectLayer mEffectLayer;
    /**
     * Optional 16-float matrix that replaces the identity as the base of the frame's MVP; a null
     * or any other length is ignored.
     */
    private final float[] mPosMatrix;
    private final int mWidth;
    private final int mHeight;
    /**
     * Degrees subtracted from the input rotation before the frame is turned.
     */
    private final int mOutRotation;
    private int mInputRotation;
    private int mInputWidth;
    private int mInputHeight;

    private final FloatBuffer mQuad;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * Guards mFrameAvailable between the thread running onFrameAvailable and the thread waiting in
     * awaitNewImage.
     */
    private final Object mFrameSyncObject = new Object();
    private boolean mFrameAvailable;
    private int mOesProgram;
    private int mRgbaProgram;
    private int mOesTexture;
    private int mOverlayTexture;
    private Bitmap mOverlay;
    /**
     * Reused buffer for the SurfaceTexture's transform, refreshed on every drawImage.
     */
    private final float[] mSTMatrix = new float[16];

    public OutputSurface(EffectLayer effectLayer, float[] posMatrix, int width, int height, int outRotation) {
        mEffectLayer = effectLayer;
        mPosMatrix = posMatrix;
        mWidth = width;
        mHeight = height;
        mOutRotation = outRotation;
        // A direct, native-order buffer so GL can read vertex data from it; 4 bytes per float.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
        // Both programs are compiled here, so a GL context must already be current when the
        // constructor runs.
        mOesProgram = createProgram(VERTEX_SHADER, OES_FRAGMENT_SHADER);
        mRgbaProgram = createProgram(VERTEX_SHADER, RGBA_FRAGMENT_SHADER);
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        mOesTexture = textures[0];
        mOverlayTexture = textures[1];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOesTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        mSurfaceTexture = new SurfaceTexture(mOesTexture);
        // The callback only sets a flag, because updateTexImage has to run on the thread holding
        // the GL context, not on the callback's thread.
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void setCurrentInputVideoRotation(int rotation) {
        mInputRotation = rotation;
    }

    public void setCurrentInputVideoWidth(int width) {
        mInputWidth = width;
    }

    public void setCurrentInputVideoHeight(int height) {
        mInputHeight = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (mFrameSyncObject) {
            mFrameAvailable = true;
            // Wakes the wait in awaitNewImage.
            mFrameSyncObject.notifyAll();
        }
    }

    /** Waits for the decoder's frame and latches it into the texture. */
    public void awaitNewImage() {
        synchronized (mFrameSyncObject) {
            // The deadline is computed once, so repeated or spurious wakeups share one 2500 ms
            // budget. For example, a wake at 1000 ms with no frame leads to wait(1500).
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!mFrameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("Surface frame wait timed out");
                }
                try {
                    mFrameSyncObject.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Cleared inside the lock, so a frame signalled after this point sets it again for the
            // next call.
            mFrameAvailable = false;
        }
        // Runs outside the lock. It latches the newest frame into mOesTexture and makes its
        // transform available to drawImage.
        mSurfaceTexture.updateTexImage();
    }

    /** Draws the latched frame and the overlays at the time ptsNs (nanoseconds). */
    public void drawImage(long ptsNs) {
        // Viewport and clear cover the whole output size, so any area the turned frame leaves
        // uncovered stays black.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        if (mPosMatrix != null && mPosMatrix.length == 16) {
            System.arraycopy(mPosMatrix, 0, mvp, 0, 16);
        }
        // The decoder's frame is stored unrotated: turn it by the input's rotation, less the
        // rotation the output keeps as a hint.
        Matrix.rotateM(mvp, 0, -(mInputRotation - mOutRotation), 0f, 0f, 1f);
        // The frame is drawn with blending off, so it simply overwrites the cleared black.
        draw(mOesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOesTexture, mvp, mSTMatrix);

        if (mEffectLayer != null) {
            if (mOverlay == null) {
                // Created once at the output size and reused for every frame.
                mOverlay = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }
            // Every pixel is reset to transparent, so the previous frame's overlays cannot linger.
            mOverlay.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(mOverlay);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The effect layer draws its overlays for ptsNs onto a canvas of mWidth by mHeight
            // pixels.
            mEffectLayer.drawCanvas(canvas, ptsNs);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The bitmap is uploaded into the overlay texture again on every frame.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mOverlay, 0);
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            // Bitmap rows run top-down, GL textures bottom-up.
            float[] flip = new float[16];
            Matrix.setIdentityM(flip, 0);
            // Builds v to 1 - v: the scale is applied first, then the translate. The quad's bottom
            // corners (v = 0) therefore sample t = 1, the bitmap's last row.
            Matrix.translateM(flip, 0, 0f, 1f, 0f);
            Matrix.scaleM(flip, 0, 1f, -1f, 1f);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Source-over blend: the result is src times alpha plus dst times (1 - alpha). A fully
            // transparent overlay pixel leaves the frame unchanged.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            draw(mRgbaProgram, GLES20.GL_TEXTURE_2D, mOverlayTexture, identity, flip);
            // Blending is turned off again so the next frame draw overwrites instead of blending.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        // Blocks until all queued GL commands have completed before returning.
        GLES20.glFinish();
    }

    /**
     * Binds the texture to unit 0, which the sampler uniform reads by default. It points both
     * attributes into the interleaved quad and draws 4 vertices as a triangle strip covering
     * -1..1.
     */
    private void draw(int program, int target, int texture, float[] mvp, float[] st) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        int aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mQuad.position(0);
        // The stride of 20 bytes is five floats per vertex. Position 3 below moves the same buffer
        // to the u, v pair.
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 20, mQuad);
        GLES20.glEnableVertexAttribArray(aPosition);
        mQuad.position(3);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 20, mQuad);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, st, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Releases the decoder's Surface before its SurfaceTexture, then deletes the programs and
     * textures; the deletes need the same GL context to be current.
     */
    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        GLES20.glDeleteProgram(mOesProgram);
        GLES20.glDeleteProgram(mRgbaProgram);
        GLES20.glDeleteTextures(2, new int[]{mOesTexture, mOverlayTexture}, 0);
    }
}
