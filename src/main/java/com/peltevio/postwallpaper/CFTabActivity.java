/*
 * Empty TabActivity subclass that adds no behavior of its own.
 */
package com.peltevio.postwallpaper;

import android.app.TabActivity;

public class CFTabActivity extends TabActivity {
}
