/*
 * Holds one int constant, _all, equal to zero.
 */
package com.evrevik.portal;

public class BR {
  public static final int _all = 0;
}
