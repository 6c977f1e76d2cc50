/*
 * One static flag shared process-wide; each new process starts it at false.
 */
package com.VelmeNex.FreeClassicalRadio;

/**
 * App-wide state: MyService sets isServiceRunning while it plays, and RadioActivity shows it when
 * it starts.
 */
public class Config {
    public static boolean isServiceRunning = false;
}
