/*
 * Loads every zhangjie row through a new ZhangJieDao, passing an unfiltered select with a null
 * parameter array.
 */
package com.pelratro.service;

import com.pelratro.dao.ZhangJieDao;
import com.pelratro.enity.ZhangJie;

import java.util.List;

/**使用数据库*/
public class ZhangJieService {
    public List<ZhangJie> getzhangjielist(){
        String sql="select * from zhangjie";
        List<ZhangJie>list=new ZhangJieDao().getzhangjielist(sql, null);
        return list;
    }
}
