/*
 * Holds shared preview sizes: an expected 640x360 and a 1280x720.
 */
package sdk;

public class PreviewManager {
    public static int EXPECTED_PREVIEW_W = new Size(640, 360).w, EXPECTED_PREVIEW_H = new Size(640, 360).h;
    public static int PREVIEW_W = 1280, PREVIEW_H = 720;

}
