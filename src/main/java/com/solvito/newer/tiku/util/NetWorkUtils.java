package com.solvito.newer.tiku.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solvito.newer.tiku.bean.TongGuanMiJuanResponse;
import com.solvito.newer.tiku.bean.VipUserStatus;
import com.solvito.newer.tiku.bean.VipZoneDetailInfo;
import com.solvito.newer.tiku.bean.VipZoneDetailResponse;
import com.solvito.newer.tiku.bean.VipZoneResponse;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

import org.json.JSONObject;

/**
 * The newer screens' requests to the exam service. Each request runs on a worker thread; its
 * answer (JSON with S = 1 on success) is parsed there and handed to the caller's observer or
 * callback on the main thread.
 */
public class NetWorkUtils {

	/** Receives one answer: onNext then onComplete, or onError. */
	public static class HttpObserverImpl<T> {
		/**
		 * Empty defaults, so an observer overrides only the calls it needs.
		 */
		public void onNext(T t) {
		}

		public void onError(Throwable e) {
		}

		public void onComplete() {
		}
	}

	/** Receives one answer, or the reason it failed. */
	public interface Callback<T> {
		void success(T data);

		void failed(String failedReason);
	}

	private interface Parser<T> {
		T parse(JSONObject json) throws Exception;
	}

	/**
	 * Created on first use. getInstance is synchronized, so every thread gets the same instance.
	 */
	private static NetWorkUtils instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;

	public static synchronized NetWorkUtils getInstance() {
		if (instance == null)
			instance = new NetWorkUtils();
		return instance;
	}

	/** The context whose resources the next requests use. */
	public NetWorkUtils context(Context context) {
		// The application context is stored, not the caller's. Because the instance is shared,
		// this applies to every later request from any caller.
		this.context = context.getApplicationContext();
		return this;
	}

	private Context context() {
		// Falls back to the application instance when context() was never called.
		return context != null ? context : ExamApplication.getInstance();
	}

	private int userId() {
		return ExamApplication.getAccountInfo().userId;
	}

	/** The VIP zones of the exam. */
	public void getVipZone(HttpObserverImpl<VipZoneResponse> observer) {
		String url = context().getString(R.string.url_vip_zone, userId(),
				VersionConfig.getSubjectParent());
		request(url, new Parser<VipZoneResponse>() {
			public VipZoneResponse parse(JSONObject json) {
				return VipZoneResponse.parse(json);
			}
		}, observer);
	}

	/** The courses of one zone. */
	public void getVipZoneDetail(HttpObserverImpl<VipZoneDetailResponse> observer, int zoneId) {
		// This template takes the zone id first and the user id second, unlike the zone list's
		// user id then subject.
		String url = context().getString(R.string.url_vip_zone_detail, zoneId, userId());
		request(url, new Parser<VipZoneDetailResponse>() {
			public VipZoneDetailResponse parse(JSONObject json) {
				return VipZoneDetailResponse.parse(json);
			}
		}, observer);
	}

	/** Tells the service that the user opened a course; answers the course's watch count. */
	public void getVipZoneDetailInfo(HttpObserverImpl<VipZoneDetailInfo> observer, int courseId) {
		String url = context().getString(R.string.url_vip_course_click, courseId, userId());
		request(url, new Parser<VipZoneDetailInfo>() {
			public VipZoneDetailInfo parse(JSONObject json) {
				return VipZoneDetailInfo.parse(json);
			}
		}, observer);
	}

	/** The signed-in user's VIP membership. */
	public void updateUserVipStatue(final Callback<VipUserStatus> callback) {
		String url = context().getString(R.string.url_vip_status, userId(),
				VersionConfig.getSubjectParent());
		request(url, new Parser<VipUserStatus>() {
			public VipUserStatus parse(JSONObject json) {
				return VipUserStatus.parse(json);
			}
		}, new HttpObserverImpl<VipUserStatus>() {
			@Override
			public void onNext(VipUserStatus status) {
				callback.success(status);
			}

			@Override
			public void onError(Throwable e) {
				// failed receives the exception's message, which may be null.
				callback.failed(e.getMessage());
			}
		});
	}

	/**
	 * Download, the S check and parsing all run on the worker. onNext and onComplete are posted as
	 * one task, so they arrive together and in order on the main thread. Any failure posts only
	 * onError.
	 */
	private <T> void request(final String url, final Parser<T> parser, final HttpObserverImpl<T> observer) {
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(new HttpDownload(url).getContent());
					// A missing S reads as 0 and counts as failure. The message is the answer's
					// msg, or "请求失败" when it has none.
					if (json.optInt("S") != 1)
						throw new Exception(json.optString("msg", "请求失败"));
					final T result = parser.parse(json);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							observer.onNext(result);
							observer.onComplete();
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							observer.onError(e);
						}
					});
				}
			}
		});
	}

	/** The exam's pass paper as sold, with whether the user bought it. */
	public void getTongGuanMiJuan(Callback<TongGuanMiJuanResponse> callback) {
		String url = context().getString(R.string.url_TongGuanMiJuan, userId(),
				VersionConfig.getSubjectParent());
		request(url, new Parser<TongGuanMiJuanResponse>() {
			public TongGuanMiJuanResponse parse(JSONObject json) {
				return TongGuanMiJuanResponse.parse(json);
			}
		}, observer(callback));
	}

	/**
	 * The papers (PaperList) and videos (VideoList) of a bought pass paper, as the service's JSON;
	 * fails while it is not bought.
	 */
	public void getTongGuanMiJuanContent(String miJuanId, Callback<JSONObject> callback) {
		String url = context().getString(R.string.url_TongGuanMiJuanContent, miJuanId, userId());
		// Returns the whole answer unparsed; the caller reads PaperList and VideoList from it.
		request(url, new Parser<JSONObject>() {
			public JSONObject parse(JSONObject json) {
				return json;
			}
		}, observer(callback));
	}

	/**
	 * Adapts a Callback: onNext becomes success, onError becomes failed with the message, and
	 * onComplete is ignored.
	 */
	private static <T> HttpObserverImpl<T> observer(final Callback<T> callback) {
		return new HttpObserverImpl<T>() {
			@Override
			public void onNext(T data) {
				callback.success(data);
			}

			@Override
			public void onError(Throwable e) {
				callback.failed(e.getMessage());
			}
		};
	}
}
