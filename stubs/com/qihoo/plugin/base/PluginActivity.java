// Stand-in for the plug-in host's base activity, which the host app supplies at run time.
package com.qihoo.plugin.base;

import android.app.Activity;

/** A plain Activity, so that the plug-in's activities run without the host. */
public class PluginActivity extends Activity {
}
