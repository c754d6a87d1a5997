package sdk.ui;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;

/**
 * control texture of preview
 */
public interface IPreviewTexture {

    /**
     * set horizontal scale of preview
     */
    void setPreviewScaleX(int scale);

    /**
     * get SurfaceTexture of preview
     */
    SurfaceTexture getTexture();

    /**
     * set aspect ratio of preview
     */
    void setAspectRatio(double height);

    /**
     * set transform matrix of preview media
     */
    void setPreviewTransform(final Matrix matrix, final float pts);

    /**
     * get matrix of preview media
     */
    Matrix getPreviewTransform();

    /**
     * get height of preview
     */
    int getPreviewHeight();
}
