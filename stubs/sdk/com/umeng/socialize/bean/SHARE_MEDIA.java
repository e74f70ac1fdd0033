// Stand-in for the unserved Umeng social SDK: the share platforms (none is used by name here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
}
