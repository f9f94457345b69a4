/*
 * Maps the rows of a raw SQL query on one local SQLite file onto objects of a caller-given class
 * by reflection. getEntityList pairs each column with the public setter whose upper-cased name is
 * SET plus the upper-cased column name, builds one object per row and calls those setters.
 * getEntity keeps only the first object. The database opened by the constructor is closed,
 * together with the cursor, when getEntityList finishes.
 */
package com.pelratro.access;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//访问数据库的一般方法
public class GaoShuAccess 
{
	private SQLiteDatabase gaoshudayi;
	public GaoShuAccess()
	{
		gaoshudayi = SQLiteDatabase.openOrCreateDatabase("data/data/com.example.gaoshudayinew/database/gaoshudayi.db", null);
	}
	
	
	/**
	 * The toUpperCase calls below use the default locale, and the annotation silences the lint
	 * warning about that.
	 */
	@SuppressLint("DefaultLocale")
	public <T> List<T> getEntityList(Class<T> type, String sql, String[] selectionArgs) 
	{
		List<T> entitys = new ArrayList<T>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try 
		{
			// 1.获得所有set的方法,用反射法获得
			HashMap<String, Method> methods = new HashMap<String, Method>();
			// Overloaded setters with one name share a map key, so only one of them is kept.
			for (Method method : type.getMethods()) {
				String methodName = method.getName().toUpperCase();
				if (methodName.startsWith("SET")) {
					methods.put(methodName, method);
				}
			}
			

			db = gaoshudayi;
			c = db.rawQuery(sql, selectionArgs);//执行sql语句

			// 2.获得SQL中字段名、索引的对应，和方法名的对应
			String[] cols = c.getColumnNames();
			List<Integer> columns = new ArrayList<Integer>();
			for (String column : cols) 
			{
				// For example, column kechengname gives SETKECHENGNAME, which matches
				// setkechengname; a column with no matching setter is ignored.
				if (methods.containsKey("SET" + column.toUpperCase())) 
				{
					// 保存索引
					columns.add(c.getColumnIndex(column));
				}
			}

			// 3.获得对象
			T entity;
			while (c.moveToNext()) 
			{
				// This needs an accessible no-argument constructor; if that fails, the outer catch
				// ends the loop and the rows mapped so far are returned.
				entity = type.newInstance();
				for (int index : columns) 
				{
					// NULL cells are skipped, so the field keeps its default, 0 or null.
					if (!c.isNull(index)) 
					{
						String setMethodName = "SET" + c.getColumnName(index).toUpperCase();
						Method m = methods.get(setMethodName);
						try 
						{
							// 参数类型
							Class<?>[] parameterTypes = m.getParameterTypes();
							// A parameter type other than the four cases below leaves the field
							// unset.
							String pTypeName = parameterTypes[0].getName();
							
							// 按参数类型名选择读取方式
							switch (pTypeName) 
							{
							case "java.lang.String":
								m.invoke(entity, c.getString(index));
								break;
							case "java.lang.Double":
								m.invoke(entity, c.getDouble(index));
								break;
							case "int":
								m.invoke(entity, c.getInt(index));
								break;
							case "[B":// byte[]
								m.invoke(entity, c.getBlob(index));
								break;
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
				entitys.add(entity);
			}

			return entitys;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (c != null) c.close();
			if (db != null) 
			{
				db.close();
			}
		}
		return entitys;
	}

	public <T> T getEntity(Class<T> type, String sql, String[] selectionArgs) 
	{
		// 4.查询
		List<T> result = getEntityList(type, sql, selectionArgs);

		// An empty result gives null, and any rows after the first are discarded.
		return result.isEmpty() ? null : result.get(0);
	}
}
