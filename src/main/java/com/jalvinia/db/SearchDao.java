package com.jalvinia.db;

import java.util.List;

/**
 * Keeps search history in SearchHistory.db. The Draf/Draft names are used as they stand.
 */
public interface SearchDao {

	/**
	 * 添加
	 * 
	 * @param bean
	 */
	public void addDrafInfo(SearchBean bean);

	/**
	 * 查询全部
	 * 
	 * @return
	 */
	public List<SearchBean> queryAllDrafInfo();

	/**
	 * 根据标题删除
	 * 
	 * @param title
	 */
	public void deleteDrafInfo(String title);
	
	/**
	 * 是否已經存在
	 * @param title
	 * @return
	 */
	public boolean isExists(String title);
}
