// Stand-in for the unserved Umeng social SDK: share settings; no platform's single-sign-on handler is registered here.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** No share platform is set up in the stand-in, so no request code has a handler. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
