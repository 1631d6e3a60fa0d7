/*
 * Formats a byte count: below 1 MiB it shows whole kilobytes (1536 gives "1K"), otherwise
 * megabytes to one decimal (1572864 gives "1.5M").
 */
package com.bradatro.eforp.utils;

/**
 * 离线地图管理数据转换工具类
 * 
 *
 */
public class MapSize {
	public static String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

}
