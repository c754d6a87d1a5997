/*
 * A mutable integer pair with public fields and no validation.
 */
package transcoder.format;

/**
 * A width and height in pixels.
 */
public class Size {
    public int w;
    public int h;

    public Size(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
