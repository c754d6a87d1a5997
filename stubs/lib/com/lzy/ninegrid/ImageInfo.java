// Stand-in for lzy nine-grid's ImageInfo (com.lzy.ninegrid): one picture of a NineGridView, thumbnail
// shown in the grid and big image shown in the preview.
package com.lzy.ninegrid;

import java.io.Serializable;

/**
 * This stub lacks the thumbnail position and size fields that the library fills for its preview
 * zoom animation.
 */
public class ImageInfo implements Serializable {
    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
