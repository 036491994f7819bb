/*
 * Empty class with no fields or methods.
 */
package com.peltevio.postwallpaper;

public class ActivityManager {
}
