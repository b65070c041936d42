/*
 * An empty utility class; it declares no fields or methods.
 */
package com.calbedor.library.utils;

public class CookieUtils {
}
