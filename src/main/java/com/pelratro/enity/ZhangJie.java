package com.pelratro.enity;

/**
 * Holds an int id and a zhangjiename string, filled by ZhangJieDao through GaoShuAccess's setter
 * matching.
 */
public class ZhangJie {
	private int id;
	private String zhangjiename;
	public void setid(int id)
	{
		this.id=id;
	}
	public int getid()
	{
		return this.id;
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
