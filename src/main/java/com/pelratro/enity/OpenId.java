/*
 * Holds an int id and an openId string, with set/get pairs in the column-matching naming pattern.
 */
package com.pelratro.enity;

public class OpenId {

	private int id;
	private String openId;

	public void setid(int id) 
	{

		this.id = id;
	}

	public int getid()
	{

		return this.id;
	}

	public void setopenId(String openId) 
	{
		this.openId = openId;
	}

	public String getopenId() 
	{

		return this.openId;
	}

}
