/*
 * Integer codes 1 to 8 for the eight swipe directions; the fight-back dispatcher's switch reads
 * them, and any other value sends no touches.
 */
package com.calberio.sensorgestrue.impl;

public class GestrueEvent {
    public static final int TYPE_LEFT         = 1;
    public static final int TYPE_RIGHT        = 2;
    public static final int TYPE_UP              = 3;
    public static final int TYPE_DOWN          = 4;
    
    public static final int TYPE_BOTTOM_RIGHT      = 5;
    public static final int TYPE_BOTTOM_LEFT          = 6;
    public static final int TYPE_TOP_RIGHT        = 7;
    public static final int TYPE_TOP_LEFT            = 8;

}
