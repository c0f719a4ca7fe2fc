/*
 * Stand-in for MenuDrawer (net.simonvt.menudrawer), written from the app's callers: the side the
 * menu slides in from.
 */
package net.simonvt.menudrawer;

public enum Position {
	LEFT
}
