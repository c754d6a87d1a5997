/*
 * Declares operations on image background records; delete, existence check and both updates select
 * rows by the image address, imgurl.
 */
package com.jalvinia.db.videouploaddb;

import java.util.List;

public interface VideoShootDao {
    public void addImage(VideoShootImageBg videoShootImageBg);

    public List<VideoShootImageBg> queryAllVideoInfo();

    public void deleteImage(String imgurl);

    public boolean isExists(String imgurl);

    public void updataImage(String imageurl, int finish);

    public void updataImage(VideoShootImageBg videoShootImageBg);
}
