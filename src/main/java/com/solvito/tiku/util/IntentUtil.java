package com.solvito.tiku.util;

/**
 * Opens the app's screens: one start method a screen, with the extras that the screen reads.
 */
public class IntentUtil {
}
