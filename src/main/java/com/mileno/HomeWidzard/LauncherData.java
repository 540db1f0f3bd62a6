/*
 * Holds one launcher entry: its icon, label, package and class name.
 */
package com.mileno.HomeWidzard;

import android.graphics.drawable.Drawable;

public class LauncherData {
    Drawable icon;
    CharSequence name;
    String packageName;
    String className;
}
