/*
 * Contract for the play-history store; entries are deleted and checked by the play URL and video
 * id together.
 */
package com.jalvinia.db;

import java.util.List;

public interface HistoryDao {

    /**
     * 添加视频播放记录
     */
    void addVideoInfo(VideoBean videoBean);

    /**
     * 查询全部视频播放记录
     */
    List<VideoBean> queryAllVideoInfo();


    VideoBean querySingleMusicInfo(String lcode, String itemCode);


    /**
     * 删除视频播放记录
     */
    void deleteVideoInfo(String playUrl,String videoId);

    /**
     * 视频记录是否存在
     */
    boolean isExists(String playUrl,String videoId);


}
