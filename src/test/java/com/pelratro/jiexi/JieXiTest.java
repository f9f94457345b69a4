/*
 * Parses JSON into Shipin objects through JieXi and reads the values back through Shipin's
 * getters. It uses no Android classes, so it runs as a plain JUnit test.
 */
package com.pelratro.jiexi;

import static org.junit.Assert.assertEquals;

import com.pelratro.enity.Shipin;

import org.junit.Test;

import java.util.List;

public class JieXiTest {
	/** getlist reads the array under the class's simple name (none: an empty list); getlist1 a plain array. */
	@Test
	public void listsFromJson() {
		List<Shipin> list = new JieXi().getlist(
				"{\"WeiKe\":[{\"id\":9}],\"Shipin\":[{\"id\":1,\"flag\":3,\"name\":\"han shu, {x}\"},{\"id\":2}]}", Shipin.class);
		assertEquals(2, list.size());
		assertEquals(1, list.get(0).getid());
		assertEquals(3, list.get(0).getflag());
		assertEquals("han shu, {x}", list.get(0).getname());
		assertEquals(2, list.get(1).getid());
		assertEquals(0, new JieXi().getlist("{\"WeiKe\":[]}", Shipin.class).size());

		list = new JieXi().getlist1("[{\"id\":4,\"flag\":7,\"shipinaddress\":\"dingjifen.3gp\"}]", Shipin.class);
		assertEquals(1, list.size());
		assertEquals(7, list.get(0).getflag());
		assertEquals("dingjifen.3gp", list.get(0).getshipinaddress());
	}
}
