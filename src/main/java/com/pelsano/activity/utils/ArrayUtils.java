/*
 * Splits comma-separated text into an array; a null string throws.
 */
package com.pelsano.activity.utils;

/**
 * 数组工具类
 */
public class ArrayUtils {

	/**
	 * 把逗号分隔的字符串（如图片路径 "a.jpg,b.jpg,"）拆成数组，末尾的空项去掉
	 */
	public static String[] convertStrToArray2(String str) {
		return str.split(",");
	}
}
