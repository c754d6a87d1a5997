/*
 * Holds three shared integer constants: BIT_RATE, FRAME_RATE and IFRAME_INTERVAL.
 */
package com.jalvinia.videoshoot.util;

public class ConstClass {
    public static final int BIT_RATE= 1800;
    public static final int FRAME_RATE= 20;
    public static final int IFRAME_INTERVAL = 5;

}
