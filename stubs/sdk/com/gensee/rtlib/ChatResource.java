// Stand-in for the unserved Gensee SDK: loads the live chat's emoticon resources; the stand-in has none to load.
package com.gensee.rtlib;

import android.content.Context;

public class ChatResource {

	public static void initChatResource(Context context) {
	}
}
