// Stand-in for the unserved Tencent QQ SDK: listener for the result of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
