/*
 * Returns ZhangJie objects for caller-supplied SQL and arguments, building a new GaoShuAccess on
 * every call.
 */
package com.pelratro.dao;

import com.pelratro.access.GaoShuAccess;
import com.pelratro.enity.ZhangJie;

import java.util.List;

public class ZhangJieDao {

	public List<ZhangJie> getzhangjielist(String sql,String [] array)
	{
		return new GaoShuAccess().getEntityList(ZhangJie.class, sql, array);
	}
}
