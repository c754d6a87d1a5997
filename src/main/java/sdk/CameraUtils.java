/*
 * Reads and sets a camera's exposure compensation through one Camera.Parameters snapshot taken in
 * the constructor. The getters read that snapshot, and each setter changes it and then writes the
 * whole snapshot back to the camera.
 */
package sdk;

import android.hardware.Camera;

public class CameraUtils {

    private static CameraUtils mCameraUtils = null;
    private Camera mCamera;
    Camera.Parameters parameters;

    public CameraUtils(Camera camera) {
        mCamera = camera;
        // Taken once, so setters later push back this cached set, including any values that were
        // read here.
        parameters = mCamera.getParameters();
    }

    /**
     * Builds a new wrapper on each call, so each call takes a fresh parameter snapshot.
     */
    public static CameraUtils getInstance(Camera camera) {
        return new CameraUtils(camera);
    }

    public int getMaxExposure() {
        return parameters.getMaxExposureCompensation();
    }

    public int getMinExposure() {
        return parameters.getMinExposureCompensation();
    }

    public int getCurrentExposure() {
        return parameters.getExposureCompensation();
    }

    public void setExposureToMin() {
        parameters.setExposureCompensation(getMinExposure());
        mCamera.setParameters(parameters);
    }

    public void setExposureToMax() {
        parameters.setExposureCompensation(getMaxExposure());
        mCamera.setParameters(parameters);
    }

    /**
     * The value is passed as given; getMinExposure and getMaxExposure report the range.
     */
    public void setExposureToCurrent(int exposure) {
        parameters.setExposureCompensation(exposure);
        mCamera.setParameters(parameters);
    }
}
