// Stand-in for the unserved Umeng update SDK: the update information an update check returns.
package com.umeng.update;

public class UpdateResponse {
}
