package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * Serializable so it can be passed between components; no serialVersionUID is declared, so
 * changing the fields changes the stream form.
 */
public class Info implements Serializable {

	public float discount;// 折扣
	public float discountprice;// 折后价格
	public float singleprice;// 非 套餐价格
	public String discountname;// 折扣名字
	public String explain;// 说明
	public int type;// 类型
	/**
	 * Starts true for every new instance, unlike the other fields, which start at 0 or null.
	 */
	public boolean mTag = true;
}
