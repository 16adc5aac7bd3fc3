/*
 * Generic persistence contract for a model type: insert, update, delete by id, list all or by a
 * full SQLite query clause set, check or drop the table, and run raw SQL.
 */
package com.brinovo.smartgate.dao;

import java.io.Serializable;
import java.util.List;

public interface DAO<M> {
	public M getInstance();

	
	
	public long insert(M model);

	
	public int update(M model);

	
	public int delete(Serializable id);

	
	
	public List<M> findAll();
	
	/***
	 * 自由查询
 
	 */
	public List<M> findByCondition(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit);
	
 
	
 	public boolean tbIsExist();
	
   
	public boolean dropTable();
	
	public void execSQL(String sql);
}
