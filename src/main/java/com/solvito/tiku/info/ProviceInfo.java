/*
 * Public fields filled directly; cityList stays null until assigned.
 */
package com.solvito.tiku.info;

import java.util.List;

/**
 * 省份：考区列表中的一个省份及其城市。
 */
public class ProviceInfo {
	public String Province;
	public int ProvinceID;
	public List<CityInfo> cityList;
}
