package com.jalvinia.db;

import com.jalvinia.bean.BaseVideoBean;

import java.util.List;

/**
 * Keeps the play history list that is stored in History.db.
 */
public interface HisDao {

	/**
	 * 添加
	 * 
	 * @param bean
	 */
	public void addVideoInfo(BaseVideoBean bean);

	/**
	 * 查询全部
	 * 
	 * @return
	 */
	public List<BaseVideoBean> queryAllVideoInfo();

	/**
	 * 根据id删除
	 * 
	 * @param ivideoId
	 */
	public void deleteVideoInfo(String ivideoId);
	
	/**
	 * 是否已經存在
	 * @param ivideoId
	 * @return
	 */
	public boolean isExists(String ivideoId);
}
