/*
 * Immutable width and height pair; getVideoPlaySize builds it with the sides already swapped for
 * rotated videos.
 */
package sdk.transcode.domain;

/**
 * A video's display size in pixels.
 */
public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
