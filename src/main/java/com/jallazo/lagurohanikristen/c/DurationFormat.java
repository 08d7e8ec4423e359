/*
 * Formats milliseconds as minutes and seconds, for example 125000 gives "2:05" and 3725000 gives
 * "62:05".
 */
package com.jallazo.lagurohanikristen.c;

public class DurationFormat {
    public static String formatDuration(long duration) {
        long second = (duration / 1000) % 60;
        long minute = (duration / 1000) / 60;
        return String.format("%d:%02d", minute, second);
    }
}
