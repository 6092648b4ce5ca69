// Stand-in for the database server's Java API: system utilities.
package com.matrixone.jsystem.util;

public class Sys {
	public static String getEnvEx(String name) {
		return System.getenv(name);
	}
}
