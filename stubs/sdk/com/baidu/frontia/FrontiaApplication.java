// Stand-in for the unserved Baidu Frontia SDK: the Application base class the app extends (plain Application here).
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
