package cn.peldarel.adp.framework;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out process-wide unique ids for message tags. 0 is never given: it means "untagged".
 */
public class IdGenerator {
    private static final IdGenerator instance = new IdGenerator();
    private final AtomicInteger next = new AtomicInteger(1);

    public static IdGenerator getInstance() {
        return instance;
    }

    public int generateId() {
        return next.getAndIncrement();
    }
}
