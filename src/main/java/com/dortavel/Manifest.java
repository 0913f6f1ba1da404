/*
 * Holds one custom permission name as a constant for other code.
 */
package com.dortavel;

public final class Manifest { 
	public static final class permission {
		public static final String dortavel="getui.permission.GetuiService.com.dortavel";
	}
}
