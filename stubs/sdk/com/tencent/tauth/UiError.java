// Stand-in for the unserved Tencent QQ SDK: the error a QQ call reports.
package com.tencent.tauth;

public class UiError {
	public final int errorCode;
	public final String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
