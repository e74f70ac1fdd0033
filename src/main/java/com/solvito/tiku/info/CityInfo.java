/*
 * Plain record of a city with two public fields, read and written directly.
 */
package com.solvito.tiku.info;

/**
 * 城市：考区列表中某省份下的一个城市。
 */
public class CityInfo {
	public String City;
	public int CityID;
}
