package com.pelratro.enity;

/**
 * Plain data holder for a WeiKe record, with an int id and two strings, biaoti and laiyuan, each
 * with a set/get pair.
 */
public class WeiKe {

	private int id;
	private String biaoti;
	private String laiyuan;
	public void setid(int id)
	{
		this.id=id;
	}
	public int getid()
	{
		return this.id;
	}
	public void setbiaoti(String biaoti)
	{
		this.biaoti=biaoti;
	}
	public String getbiaoti()
	{
		return this.biaoti;
	}
	public void setlaiyuan(String laiyuan)
	{
		this.laiyuan=laiyuan;
	}
	public String getlaiyuan()
	{
		return this.laiyuan;
	}
}
