package com.obtarel.lcx.push.firebase.utils;

import java.util.Random;

public class Utils {
    private static final Random RANDOM = new Random();

    /**
     * A random int from min to max, both included.
     */
    public static int genRandomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
