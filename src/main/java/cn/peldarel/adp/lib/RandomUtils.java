package cn.peldarel.adp.lib;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /** A number from 0 to bound - 1. */
    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
