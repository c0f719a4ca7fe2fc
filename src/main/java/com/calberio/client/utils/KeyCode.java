/*
 * Defines integer key codes as public constants for keyboard, navigation, media and gamepad keys,
 * with no methods or state; callers pass or compare these numbers directly. Keyboard values follow
 * physical key rows rather than alphabet order and leave gaps, and gamepad buttons sit in a
 * separate range from 0x100 upward. No two constants share a value, so each number maps back to
 * one name.
 */
package com.calberio.client.utils;

/**
 * Every field is a compile-time constant, so its value is copied into calling classes when they
 * compile, and a changed number takes effect only after they are rebuilt. These are not
 * android.view.KeyEvent codes: same-named constants there carry other numbers, for example
 * KEYCODE_A is 30 here.
 */
public class KeyCode {
    public static final int KEYCODE_ESCAPE = 1; //escape键
    /**
     * Digits run 1 to 9 then 0 as codes 2 to 11, so digit n from 1 to 9 is n + 1 and zero is 11,
     * not 1; codes 12 and 13 are left unused.
     */
    public static final int KEYCODE_1 = 2; //1!
    public static final int KEYCODE_2 = 3; // 2@
    public static final int KEYCODE_3 = 4; // 3#
    public static final int KEYCODE_4 = 5; // 4$
    public static final int KEYCODE_5 = 6;// 5%
    public static final int KEYCODE_6 = 7;// 6^
    public static final int KEYCODE_7 = 8; // 7&
    public static final int KEYCODE_8 = 9; // 8*
    public static final int KEYCODE_9 = 10; // 9(
    public static final int KEYCODE_0 = 11; // 0)
    public static final int KEYCODE_TAB = 15; // tab键
    /**
     * Letters follow the three keyboard rows, not the alphabet: Q to P are 16 to 25, A to L 30 to
     * 38, Z to M 44 to 50. So KEYCODE_A + 1 is S, and a range test from KEYCODE_A (30) to
     * KEYCODE_Z (44) misses Q-P and X-M while taking in punctuation and left shift.
     */
    public static final int KEYCODE_Q = 16; // Q
    public static final int KEYCODE_W = 17; // W
    public static final int KEYCODE_E = 18; // E
    public static final int KEYCODE_R = 19; // R
    public static final int KEYCODE_T = 20; // T
    public static final int KEYCODE_Y = 21; // Y
    public static final int KEYCODE_U = 22; // U
    public static final int KEYCODE_I = 23; // I
    public static final int KEYCODE_O = 24; // O
    public static final int KEYCODE_P = 25; // P
    public static final int KEYCODE_A = 30; // A
    public static final int KEYCODE_S = 31; // S
    public static final int KEYCODE_D = 32; // D
    public static final int KEYCODE_F = 33; // F
    public static final int KEYCODE_G = 34; // G
    public static final int KEYCODE_H = 35; // H
    public static final int KEYCODE_J = 36; // J
    public static final int KEYCODE_K = 37; // K
    public static final int KEYCODE_L = 38; // L
    public static final int KEYCODE_SEMICOLON = 39; // ；
    public static final int KEYCODE_APOSTROPHE = 40; // ‘
    public static final int KEYCODE_GRAVE = 41; // ` ～
    public static final int KEYCODE_SHIFT_LEFT = 42; // 左边的shift
    public static final int KEYCODE_BACKSLASH = 43; //   \ |
    public static final int KEYCODE_Z = 44; // Z
    public static final int KEYCODE_X = 45; // X
    public static final int KEYCODE_C = 46; // C
    public static final int KEYCODE_V = 47; // V
    public static final int KEYCODE_B = 48; // B
    public static final int KEYCODE_N = 49; // N
    public static final int KEYCODE_M = 50; // M
    public static final int KEYCODE_COMMA = 51;// ， <
    public static final int KEYCODE_PERIOD = 52; // 。 >
    public static final int KEYCODE_SLASH = 53; // / ?
    public static final int KEYCODE_SHIFT_RIGHT = 54; // 右边的shift
    public static final int KEYCODE_ALT_LEFT = 56;// 左边的alt
    public static final int KEYCODE_SPACE = 57; //空格
    public static final int KEYCODE_CAPS_LOCK = 58; //CapsLock
    /**
     * F1 to F10 are contiguous at 59 to 68, but F11 and F12 jump to 87 and 88, so KEYCODE_F1 + 10
     * is 69, not F11.
     */
    public static final int KEYCODE_F1 = 59;
    public static final int KEYCODE_F2 = 60;
    public static final int KEYCODE_F3 = 61;
    public static final int KEYCODE_F4 = 62;
    public static final int KEYCODE_F5 = 63;
    public static final int KEYCODE_F6 = 64;
    public static final int KEYCODE_F7 = 65;
    public static final int KEYCODE_F8 = 66;
    public static final int KEYCODE_F9 = 67;
    public static final int KEYCODE_F10 = 68;
    public static final int KEYCODE_F11 = 87;
    public static final int KEYCODE_F12 = 88;
    public static final int KEYCODE_ENTER_BROWER = 89;
    /**
     * These fill the gaps left above: backspace 14, the brackets 26 and 27, enter 28 and left ctrl
     * 29.
     */
    public static final int KEYCODE_DEL = 14; // backspace
    public static final int KEYCODE_ENTER = 28; // enter
    public static final int KEYCODE_CTRL_LEFT = 29; // lctrl
    public static final int KEYCODE_LEFT_BRACKET = 26; // [
    public static final int KEYCODE_RIGHT_BRACKET = 27; // ]
    public static final int KEYCODE_FORWARD_DEL = 111; // delete
    public static final int KEYCODE_HOME = 102; //home
    /**
     * The arrows are 103, 108, 105 and 106, so they form no contiguous run and cannot be reached
     * as up + k.
     */
    public static final int KEYCODE_DPAD_UP = 103; // ↑
    public static final int KEYCODE_DPAD_DOWN = 108; // ↓
    public static final int KEYCODE_DPAD_LEFT = 105; // ←
    public static final int KEYCODE_DPAD_RIGHT = 106; // →
    public static final int KEYCODE_BACK = 158; //返回
    public static final int KEYCODE_POWER = 116; // 电源键
    public static final int KEYCODE_VOLUME_MUTE = 113; //静音
    public static final int KEYCODE_VOLUME_DOWN = 114; //音量-
    public static final int KEYCODE_VOLUME_UP = 115; //音量+
    public static final int KEYCODE_SEARCH = 217; //搜索
    public static final int KEYCODE_MENU = 139; //menu键

    /**
     * 55 fills the slot between right shift (54) and left alt (56).
     */
    public static final int KEYCODE_NUMPAD_MULTIPLY = 55; // 小键盘*
    public static final int KEYCODE_DPAD_CENTER = 97;

    // 手柄按键
    public static final int KEYCODE_BUTTON_1 = 0x100;
    /**
     * Numbered buttons start at 0x100, so KEYCODE_BUTTON_n is 0x100 + n - 1, e.g.
     * KEYCODE_BUTTON_10 is 0x109 (265). Every gamepad value is above 217, the largest keyboard
     * code, so code >= 0x100 tells a button from a key.
     */
    public static final int KEYCODE_BUTTON_2 = 0x101;
    public static final int KEYCODE_BUTTON_3 = 0x102;
    public static final int KEYCODE_BUTTON_4 = 0x103;
    public static final int KEYCODE_BUTTON_5 = 0x104;
    public static final int KEYCODE_BUTTON_6 = 0x105;
    public static final int KEYCODE_BUTTON_7 = 0x106;
    public static final int KEYCODE_BUTTON_8 = 0x107;
    public static final int KEYCODE_BUTTON_9 = 0x108;
    public static final int KEYCODE_BUTTON_10 = 0x109;
    /**
     * A second run starts at 0x130 (304) and rises by one in declaration order up to THUMBR at
     * 0x13e; nothing is defined from 0x10a to 0x12f.
     */
    public static final int KEYCODE_BUTTON_A = 0x130;
    public static final int KEYCODE_BUTTON_B = 0x131;
    public static final int KEYCODE_BUTTON_C = 0x132;
    public static final int KEYCODE_BUTTON_X = 0x133;
    public static final int KEYCODE_BUTTON_Y = 0x134;
    public static final int KEYCODE_BUTTON_Z = 0x135;
    public static final int KEYCODE_BUTTON_L1 = 0x136;
    public static final int KEYCODE_BUTTON_R1 = 0x137;
    public static final int KEYCODE_BUTTON_L2 = 0x138;
    public static final int KEYCODE_BUTTON_R2 = 0x139;
    public static final int KEYCODE_BUTTON_SELECT = 0x13a;
    public static final int KEYCODE_BUTTON_START = 0x13b;
    public static final int KEYCODE_BUTTON_MODE = 0x13c;
    public static final int KEYCODE_BUTTON_THUMBL = 0x13d;
    public static final int KEYCODE_BUTTON_THUMBR = 0x13e;
}
