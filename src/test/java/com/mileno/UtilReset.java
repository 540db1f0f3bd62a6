/*
 * Sets Util's private field instance to null through reflection; the next getInstance call then
 * opens the preferences again.
 */
package com.mileno;

import com.mileno.util.Util;

import java.lang.reflect.Field;

/**
 * Util keeps one instance for the whole process; each test starts with a new one on its own
 * application.
 */
public class UtilReset {

	public static void reset() throws Exception {
		Field instance = Util.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
