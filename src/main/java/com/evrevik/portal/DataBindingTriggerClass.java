/*
 * Declares an empty public class with no fields or methods.
 */
package com.evrevik.portal;

public class DataBindingTriggerClass {
}
