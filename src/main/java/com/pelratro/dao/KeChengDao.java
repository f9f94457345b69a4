/*
 * Returns KeCheng objects for caller-supplied SQL and arguments, using a new GaoShuAccess on each
 * call.
 */
package com.pelratro.dao;

import com.pelratro.access.GaoShuAccess;
import com.pelratro.enity.KeCheng;

import java.util.List;

public class KeChengDao{

	public List<KeCheng> getkechenglist(String sql,String []array)
	{
		return new GaoShuAccess().getEntityList(KeCheng.class, sql, array);
	}
}
