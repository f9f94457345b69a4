/*
 * Fetches kecheng rows whose id equals the given number by passing a parameterized select to a new
 * KeChengDao on each call.
 */
package com.pelratro.service;

import com.pelratro.dao.KeChengDao;
import com.pelratro.enity.KeCheng;

import java.util.List;

public class KeChengService {
    public List<KeCheng>getkechenglist(int zhangjieid){
        String sql="select * from kecheng where id=?";
        String[]para={String.valueOf(zhangjieid)};
        List<KeCheng>list=new KeChengDao().getkechenglist(sql,para);
        return list;
    }
}
