/*
 * Declares an empty class with no fields or methods.
 */
package com.baidu.status;

public class Marker {
}
