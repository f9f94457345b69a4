/*
 * Plain data holder for a Jibenxinxi record: three int fields (id, huifuzhuangtai, huifushu) and
 * seven string fields, each with a set/get pair. The setter names follow the SET-plus-column-name
 * pattern that GaoShuAccess matches without regard to case.
 */
package com.pelratro.enity;

public class Jibenxinxi 
{

	private int  id;
	private String openId;
	private String fabiaoriqi;
	private String neirong;
	private String username;
	/**
	 * These int fields are left at 0 whenever the matching column is NULL or missing from the
	 * query.
	 */
	private int huifuzhuangtai;
	private int huifushu;
	private String imageaddress;
	private String luyinaddress;
	private String touxiang;
	public void setid(int id)
	{
		this.id=id;
	}
	public int getid()
	{

		return this.id;
	}
	/**
	 * Upper-cased, this name is SETOPENID, so a column named openId, openid or OPENID all reach
	 * it.
	 */
	public void setopenId(String openId)
	{
		this.openId=openId;
	}
	public String getopenId()
	{
		return this.openId;
	}
	public void setfabiaoriqi(String fabiaoriqi)
	{
		this.fabiaoriqi=fabiaoriqi;
	}
	public String getfabiaoriqi()
	{

		return this.fabiaoriqi;
	}
	public void setneirong(String neirong)
	{
		this.neirong=neirong;
	}
	public String getneirong()
	{

		return this.neirong;
	}
	public void setusername(String username)
	{
		this.username=username;
	}
	public String getusername()
	{
		return this.username;
	}
	public void sethuifuzhuangtai(int huifuzhuangtai)
	{
		this.huifuzhuangtai=huifuzhuangtai;
	}
	public int gethuifuzhuangtai()
	{

		return this.huifuzhuangtai;
	}
	public void sethuifushu(int huifushu)
	{
		this.huifushu=huifushu;
	}
	public int gethuifushu()
	{	
		return this.huifushu;
	}
	public void setimageaddress(String imageaddress)
	{
		this.imageaddress=imageaddress;
	}
	public String getimageaddress()
	{
		return this.imageaddress;
	}
	public void setluyinaddress(String luyinaddress)
	{
		this.luyinaddress=luyinaddress;
	}
	public String getluyinaddress()
	{
		return this.luyinaddress;
	}

	public void settouxiang(String touxiang)
	{
		this.touxiang=touxiang;
	}
	public String gettouxiang()
	{
		return this.touxiang;
	}
}
