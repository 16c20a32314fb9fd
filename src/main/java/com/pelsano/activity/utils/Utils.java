package com.pelsano.activity.utils;

/**
 * 字符串工具类
 */
public class Utils {

	/**
	 * 取 str 中 start 与其后第一个 end 之间的文字，如 subString("[审批]张三", "[", "]") 为 "审批"；找不到时为 ""
	 */
	public static String subString(String str, String start, String end) {
		int begin = str.indexOf(start);
		if (begin < 0) {
			return "";
		}
		begin += start.length();
		int finish = str.indexOf(end, begin);
		if (finish < 0) {
			return "";
		}
		return str.substring(begin, finish);
	}
}
