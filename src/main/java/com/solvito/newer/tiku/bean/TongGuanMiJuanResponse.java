/*
 * Turns the service's JSON for one pass paper into a Serializable value. parse reads every field
 * with the opt getters, so a missing key gives 0, false, an empty string or, for SaleInfo, null
 * instead of an exception. The three nested lists are filled by the same loop pattern, one item
 * per array element, in the array's order. The whole object, nested items included, travels as a
 * Serializable argument, so any type stored in it must itself be Serializable.
 */
package com.solvito.newer.tiku.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The exam's pass paper (通关密卷) as sold: name, prices, expiry, whether the user bought it, its
 * services, comments and teachers. Passed to the detail pages as a Serializable argument.
 */
public class TongGuanMiJuanResponse implements Serializable {
	private int TongGuanMiJuanId;
	private String TongGuanMiJuanName;
	private boolean IsBuy;
	private boolean IsSale;
	/**
	 * Null when the JSON has no SaleInfo object, so readers of getSaleInfo must check for it.
	 * NormalPrice, by contrast, is always assigned, falling back to 0.
	 */
	private SaleInfo SaleInfo;
	private double NormalPrice;
	private String ExpireTime;
	private String Introduce;
	/**
	 * Never null: the lists start empty at construction and parse only appends, so a response
	 * without the array leaves them empty.
	 */
	private List<ServiceItem> ServiceList = new ArrayList<ServiceItem>();
	private List<CommentItem> CommentList = new ArrayList<CommentItem>();
	private List<TeacherItem> TeacherList = new ArrayList<TeacherItem>();

	public static TongGuanMiJuanResponse parse(JSONObject json) {
		TongGuanMiJuanResponse r = new TongGuanMiJuanResponse();
		r.TongGuanMiJuanId = json.optInt("TongGuanMiJuanId");
		r.TongGuanMiJuanName = json.optString("TongGuanMiJuanName");
		// Only the number 1 counts as true; 0, any other value or a missing key gives false.
		r.IsBuy = json.optInt("IsBuy") == 1;
		r.IsSale = json.optInt("IsSale") == 1;
		JSONObject sale = json.optJSONObject("SaleInfo");
		if (sale != null) {
			r.SaleInfo = new SaleInfo();
			// A missing or non-numeric price becomes 0 through the explicit fallback.
			r.SaleInfo.SalePrice = sale.optDouble("SalePrice", 0);
			r.SaleInfo.OriPrice = sale.optDouble("OriPrice", 0);
		}
		r.NormalPrice = json.optDouble("NormalPrice", 0);
		// isNull is true for both an absent key and a JSON null, and either case leaves ExpireTime
		// null, the no-end case that getExpireTime documents.
		r.ExpireTime = json.isNull("ExpireTime") ? null : json.optString("ExpireTime");
		r.Introduce = json.optString("Introduce");
		JSONArray a = json.optJSONArray("ServiceList");
		// The null check sits in the loop condition, so an absent array skips the loop and leaves
		// ServiceList empty.
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			ServiceItem s = new ServiceItem();
			s.ServiceId = o.optInt("ServiceId");
			s.ServiceName = o.optString("ServiceName");
			s.ServiceDescription = o.optString("ServiceDescription");
			r.ServiceList.add(s);
		}
		a = json.optJSONArray("CommentList");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			CommentItem c = new CommentItem();
			c.UserName = o.optString("UserName");
			c.Content = o.optString("Content");
			c.CreateTime = o.optString("CreateTime");
			r.CommentList.add(c);
		}
		a = json.optJSONArray("TeacherList");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			TeacherItem t = new TeacherItem();
			t.TeacherName = o.optString("TeacherName");
			t.Introduce = o.optString("Introduce");
			t.Portrait = o.optString("Portrait");
			r.TeacherList.add(t);
		}
		return r;
	}

	public int getTongGuanMiJuanId() {
		return TongGuanMiJuanId;
	}

	public String getTongGuanMiJuanName() {
		return TongGuanMiJuanName;
	}

	public boolean isBuy() {
		return IsBuy;
	}

	public boolean isSale() {
		return IsSale;
	}

	public SaleInfo getSaleInfo() {
		return SaleInfo;
	}

	public double getNormalPrice() {
		return NormalPrice;
	}

	/** yyyy-MM-dd'T'HH:mm:ss, or null when the paper has no end. */
	public String getExpireTime() {
		return ExpireTime;
	}

	public String getIntroduce() {
		return Introduce;
	}

	public List<ServiceItem> getServiceList() {
		return ServiceList;
	}

	public List<CommentItem> getCommentList() {
		return CommentList;
	}

	public List<TeacherItem> getTeacherList() {
		return TeacherList;
	}

	/** The sale price and the price before the sale. */
	public static class SaleInfo implements Serializable {
		private double SalePrice;
		private double OriPrice;

		public double getSalePrice() {
			return SalePrice;
		}

		public double getOriPrice() {
			return OriPrice;
		}
	}

	/** One service that comes with the paper (ids 1..4 have their own icon). */
	public static class ServiceItem implements Serializable {
		private int ServiceId;
		private String ServiceName;
		private String ServiceDescription;

		public int getServiceId() {
			return ServiceId;
		}

		public String getServiceName() {
			return ServiceName;
		}

		public String getServiceDescription() {
			return ServiceDescription;
		}
	}

	/** A buyer's comment. */
	public static class CommentItem implements Serializable {
		public String UserName;
		public String Content;
		public String CreateTime;
	}

	/** A teacher of the paper. */
	public static class TeacherItem implements Serializable {
		public String TeacherName;
		public String Introduce;
		public String Portrait;
	}
}
