/*
 * The four kinds of ad event that are counted per slot and day.
 */
package com.cyleno.adevents;

public enum AdEventType {
    REQUEST,
    FILL,
    IMPRESSION,
    CLICK;
}
