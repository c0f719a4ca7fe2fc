/*
 * Holds three integer type tags, 1 to 3: key, action and input.
 */
package com.calberio.client.utils;

public class RemoteControlKeyType {

    public static int TYPE_KEY = 1;
    public static int TYPE_ACTION = 2;
    public static int TYPE_INPUT = 3;
}
