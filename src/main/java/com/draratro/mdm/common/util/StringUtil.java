/*
 * Static string helpers: a null-or-empty test, an ASCII-digit test for a string or char, and
 * reversal.
 */
package com.draratro.mdm.common.util;

public class StringUtil {

	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * 文字列が数字のみで構成されているかを返す
	 */
	public static boolean isNumber(String value)
	{
		// A null or empty value is not a number, so "" gives false.
		if (isEmpty(value))
		{
			return false;
		}
		for (int i = 0; i < value.length(); i++)
		{
			if (!isNumber(value.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isNumber(char c)
	{
		// Only '0' to '9' count, so signs, points and other Unicode digits give false.
		return c >= '0' && c <= '9';
	}

	public static String Reverse(String value)
	{
		return new StringBuilder(value).reverse().toString();
	}
}
