/*
 * Hosts a full-size, centred TextureView that owns one SurfaceTexture for the camera preview.
 * Whenever the view is attached to a window, it posts a MediaEngine.CameraEvent carrying that
 * texture on the default EventBus so subscribers can render into it. The texture is created once,
 * in the constructor, and the same one is posted on every attach. The inner view exposes the
 * texture through IPreviewTexture, along with mirroring, a preview transform and the view height.
 */
package sdk.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;
import sdk.media.MediaEngine;

/**
 * The camera preview: a TextureView showing a SurfaceTexture of its own. Once on screen it posts
 * MediaEngine.CameraEvent with that texture, and CameraRecorder points the camera at it.
 */
public class CenterPreview extends FrameLayout {

    private final CameraView mCameraView;
    private Camera mCamera;
    private int mCameraId;
    /**
     * Defaults to one copy until setAvator changes it.
     */
    private int mAvator = 1;

    public CenterPreview(Context context) {
        super(context);
        mCameraView = new CameraView(context);
        addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public IPreviewTexture getCameraView() {
        return mCameraView;
    }

    /** Number of copies (分身) the recording shows side by side. */
    public void setAvator(int avator) {
        mAvator = avator;
    }

    public int getAvator() {
        return mAvator;
    }

    public void setCamera(Camera camera, int cameraId) {
        mCamera = camera;
        mCameraId = cameraId;
    }

    /**
     * Only stores the new camera and id, exactly as setCamera does.
     */
    public void switchCamera(Camera camera, int cameraId) {
        setCamera(camera, cameraId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so detaching and reattaching posts the same texture again.
        MediaEngine.CameraEvent event = new MediaEngine.CameraEvent();
        event.mTexture = mCameraView.getTexture();
        EventBus.getDefault().post(event);
    }

    private static class CameraView extends TextureView implements IPreviewTexture {
        private final SurfaceTexture mTexture;
        private final Matrix mTransform = new Matrix();
        private int mScaleX = 1;

        CameraView(Context context) {
            super(context);
            // A detached texture: the TextureView attaches it to its own GL context to draw it.
            mTexture = new SurfaceTexture(false);
            setSurfaceTexture(mTexture);
        }

        @Override
        public void setPreviewScaleX(int scale) {
            // A scale of -1 mirrors the preview horizontally, since View.setScaleX flips the view
            // about its pivot.
            mScaleX = scale;
            setScaleX(scale);
        }

        @Override
        public SurfaceTexture getTexture() {
            return mTexture;
        }

        @Override
        public void setAspectRatio(double height) {
            requestLayout();
        }

        @Override
        public void setPreviewTransform(Matrix matrix, float pts) {
            // A private copy is kept, so later changes to the caller's matrix do not alter what
            // getPreviewTransform returns.
            mTransform.set(matrix);
            setTransform(matrix);
            invalidate();
        }

        @Override
        public Matrix getPreviewTransform() {
            return mTransform;
        }

        @Override
        public int getPreviewHeight() {
            // The laid-out height, which is 0 until the first layout pass.
            return getHeight();
        }
    }
}
