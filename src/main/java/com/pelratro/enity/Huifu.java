/*
 * Plain data holder for a Huifu record, with an int id and seven string fields, each reached
 * through a lower-case set/get pair. Because GaoShuAccess compares names in upper case, a column
 * such as huifuneirong or HUIFUNEIRONG reaches sethuifuneirong.
 */
package com.pelratro.enity;

public class Huifu {

	/**
	 * Stays 0 when the mapped column is NULL or absent; the string fields stay null in that case.
	 */
	private int id; 
	private String huifuneirong;
	private String huifuzhe;
	private String huifuzheopenid;
	private String huifuimage;
	private String huifuluyin;
	private String huifuriqi;
	private String huifuzhetouxiang;
	
	public void setid(int id)
	{

		this.id=id;
	}
	public int getid()
	{

		return this.id;
	}
	public void sethuifuneirong(String  huifuneirong)
	{
		this.huifuneirong=huifuneirong;
	}
	public String gethuifuneirong()
	{
		return this.huifuneirong;
	}
	public void sethuifuzhe(String  huifuzhe)
	{
		this.huifuzhe=huifuzhe;
	}
	public String gethuifuzhe()
	{
		return this.huifuzhe;
	}
	public void sethuifuzheopenid(String  huifuzheopenid)
	{
		this.huifuzheopenid=huifuzheopenid;
	}
	public String gethuifuzheopenid()
	{
		return this.huifuzheopenid;
	}
	public void sethuifuimage(String  huifuimage)
	{
		this.huifuimage=huifuimage;
	}
	/**
	 * The getter for huifuimage is named gethuifuzheimage, unlike its setter sethuifuimage.
	 */
	public String gethuifuzheimage()
	{
		return this.huifuimage;
	}
	public void sethuifuluyin(String  huifuluyin)
	{
		this.huifuluyin=huifuluyin;
	}
	public String gethuifuluyin()
	{
		return this.huifuluyin;
	}
	public void sethuifuriqi(String  huifuriqi)
	{
		this.huifuriqi=huifuriqi;
	}
	public String gethuifuriqi()
	{
		return this.huifuriqi;
	}
	public void sethuifuzhetouxiang(String  huifuzhetouxiang)
	{
		this.huifuzhetouxiang=huifuzhetouxiang;
	}
	public String gethuifuzhetouxiang()
	{
		return this.huifuzhetouxiang;
	}
}
