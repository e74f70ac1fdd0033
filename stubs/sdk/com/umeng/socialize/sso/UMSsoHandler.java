// Stand-in for the unserved Umeng social SDK: a platform's single-sign-on handler that takes the sign-in screen's result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
