/*
 * Plain data holder for a KeCheng row, with int id and flag and two name strings, filled by
 * KeChengDao through GaoShuAccess's reflective setter matching.
 */
package com.pelratro.enity;

public class KeCheng {

	private int id;
	/**
	 * Set from an int-typed setter, so GaoShuAccess reads this column with getInt.
	 */
	private int flag;
	private String kechengname;
	private String zhangjiename;
	public void setid(int id)
	{
		this.id=id;
	}
	public int getid()
	{
		return this.id;
	}
	public void setflag(int flag)
	{
		this.flag=flag;
	}
	public int getflag()
	{
		return this.flag;
	}
	public void setkechengname(String kechengname)
	{
		this.kechengname=kechengname;
	}
	public String getkechengname()
	{
		return this.kechengname;
	}
	public void setzhangjiename(String zhangjiename)
	{
		this.zhangjiename=zhangjiename;
	}
	public String getzhangjiename()
	{
		return this.zhangjiename;
	}
	
	
	
}
