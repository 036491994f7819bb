/*
 * Empty placeholder class with no members or behaviour.
 */
package com.peltevio.listener;

public class MoreClickListener {
}
