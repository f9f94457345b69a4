/*
 * Checks how GaoShuAccess maps query rows onto objects through setters, using the app's own course
 * database file. The test creates a table in that file, runs queries through getEntityList and
 * getEntity, and reads which Row fields were set.
 */
package com.pelratro.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaoShuAccessTest {
	/**
	 * A relative path, resolved against the working directory; the test relies on GaoShuAccess
	 * opening this same file.
	 */
	private static final File DB = new File("data/data/com.example.gaoshudayinew/database/gaoshudayi.db");

	/**
	 * The setters are all lower case while the columns are Id and ZhangJieName, so only a
	 * case-blind match reaches them. The defaults -1 and "none" show which setters were never
	 * called.
	 */
	public static class Row {
		int id = -1;
		String zhangjiename = "none";

		public void setid(int id) {
			this.id = id;
		}

		public void setzhangjiename(String name) {
			zhangjiename = name;
		}
	}

	/**
	 * Set when JUnit builds the test instance, before the test body creates the file, so tearDown
	 * knows whether to drop only the table or delete the whole file.
	 */
	private final boolean existed = DB.exists();

	@After
	public void tearDown() {
		// leaves the app's course database as it was (MainActivity copies it only when missing)
		if (existed) exec("drop table if exists t3_zhangjie");
		else DB.delete();
	}

	/** Setters matched ignoring case, int and String; NULL keeps the default; no setter → ignored; no row → null. */
	@Test
	public void entityListMapsColumnsToSetters() {
		DB.getParentFile().mkdirs();
		// extra is compared as text, so >= 'x' keeps both 'x' and 'y', and order by extra puts the
		// row with id 2 first.
		exec("create table t3_zhangjie(Id integer, ZhangJieName text, extra text)",
				"insert into t3_zhangjie values(2, '第二章', 'x')", "insert into t3_zhangjie values(null, null, 'y')");
		List<Row> list = new GaoShuAccess().getEntityList(Row.class, "select * from t3_zhangjie where extra>=? order by extra",
				new String[] {"x"});
		assertEquals(2, list.size());
		assertEquals(2, list.get(0).id);
		assertEquals("第二章", list.get(0).zhangjiename);
		assertEquals(-1, list.get(1).id);
		assertEquals("none", list.get(1).zhangjiename);
		// With no order by, this small table comes back in insertion order, so the first row is
		// the one with id 2.
		assertEquals(2, new GaoShuAccess().getEntity(Row.class, "select * from t3_zhangjie", null).id);
		assertNull(new GaoShuAccess().getEntity(Row.class, "select * from t3_zhangjie where Id=9", null));
	}

	private static void exec(String... sql) {
		// Each call opens and closes its own connection, so no handle is left open while
		// GaoShuAccess or tearDown use the file.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB, null);
		for (String s : sql) db.execSQL(s);
		db.close();
	}
}
