package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's point of interest (the vendor jar is served by no registry).
 */
public class MapPoi {
	public String strText;
}
