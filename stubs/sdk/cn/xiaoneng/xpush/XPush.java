// Stand-in for the unserved XiaoNeng customer-chat SDK: holds the context its init would keep (null until set).
package cn.xiaoneng.xpush;

import android.content.Context;

public class XPush {
	public static Context mContext;
}
