/*
 * Declares operations on video head records; delete, existence check and both updates select rows
 * by video download address.
 */
package com.jalvinia.db.videouploaddb;

import java.util.List;

public interface VideoHeadDao {

    public void addVideoHead(VideoHead videoHead);

    public List<VideoHead> queryAllVideoHead();

    public void deleteVideoHead(String videoheaddownloadurl);

    public boolean isExists(String videoheaddownloadurl);

    public void updataVideoHead(String videoheaddownloadurl, int finish);

    public void updataVideoHead(VideoHead videoHead);
}
