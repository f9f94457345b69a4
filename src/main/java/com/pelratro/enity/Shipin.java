/*
 * Plain data holder for a Shipin record, with int id and flag and four strings: name,
 * shipinaddress, imageaddress and miaoshu. Each field has a set/get pair named in the
 * SET-plus-column pattern that GaoShuAccess matches in upper case.
 */
package com.pelratro.enity;

public class Shipin {

	
	private int id;
	/**
	 * Like id, this stays 0 when its column is NULL, since int setters are skipped for null cells.
	 */
	private int flag;
	private String name;
	private String shipinaddress;
	private String imageaddress;
	private String miaoshu;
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
	public void setname(String name)
	{
		this.name=name;
	}
	public String getname()
	{
		return this.name;
	}

	public void setshipinaddress(String shipinaddress)
	{
		this.shipinaddress=shipinaddress;
	}
	public String getshipinaddress()
	{
		return this.shipinaddress;
	}

	public void setimageaddress(String imageaddress)
	{
		this.imageaddress=imageaddress;
	}
	public String getimageaddress()
	{
		return this.imageaddress;
	}
	public void setmiaoshu(String miaoshu)
	{
		this.miaoshu=miaoshu;
	}
	public String getmiaoshu()
	{
		return this.miaoshu;
	}
}
