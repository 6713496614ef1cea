/*
 * Orders strings longest first and breaks length ties by natural order, so longer prefixes are
 * tried first.
 */
package com.draratro.mdm.common.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 長い文字列を先に並べる(前方一致で長いプレフィックスを優先するため)
 */
public class StringComparator implements Comparator<String>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(String s1, String s2)
	{
		if (s1.length() != s2.length())
		{
			// For "abc" and "ab" this gives 2 - 3 = -1, so "abc" comes first.
			return s2.length() - s1.length();
		}
		return s1.compareTo(s2);
	}
}
