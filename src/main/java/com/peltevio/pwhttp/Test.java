/*
 * Declares an empty public class with no fields or methods.
 */
package com.peltevio.pwhttp;

public class Test
{
}
