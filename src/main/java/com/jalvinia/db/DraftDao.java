/*
 * Contract for adding, listing, deleting by path and checking by id the saved draft records.
 */
package com.jalvinia.db;

import java.util.List;

public interface DraftDao {


    /**
     * 添加草稿记录
     */
    void addDrafInfo(DraftBean draftBean);

    /**
     * 查询全部草稿记录
     */
    List<DraftBean> queryAllDrafInfo();

    /**
     * 删除草稿记录
     *
     */
    void deleteDrafInfo(String draftPath);

    /**
     *记录是否存在
     */
    boolean isExists(String draftBeanId);

}
