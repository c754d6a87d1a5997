/*
 * Declares what a camera preview view exposes: texture, preview height, aspect ratio, horizontal
 * scale and transform.
 */
package sdk.media;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;

public interface IPreviewTexture {
	public int getPreviewHeight();
	public SurfaceTexture getTexture();
	void setAspectRatio(double aspectRatio);
	void setScaleX(int scaleX);
	public Matrix getPreviewTransform();
	public void setPreviewTransform(Matrix transform);
}
