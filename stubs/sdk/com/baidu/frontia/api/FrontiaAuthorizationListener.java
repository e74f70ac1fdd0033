// Stand-in for the unserved Baidu Frontia SDK: listener types for social sign-in results.
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public interface FrontiaAuthorizationListener {

	interface AuthorizationListener {
		void onSuccess(FrontiaUser result);

		void onFailure(int errCode, String errMsg);

		void onCancel();
	}
}
