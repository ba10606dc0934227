package app.config;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pool, lock and registry for running probes.
 */
public abstract class ProbeExecutor {

    public static final AtomicInteger probeCounter = new AtomicInteger();

    /**
     * Ten fixed threads with an unbounded queue, so extra probes wait instead of being rejected.
     */
    public static final ThreadPoolExecutor probeExecutor = new ThreadPoolExecutor(
            10,
            10,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ba.a_2(8)
    );

    public static final Object probeLock = new Object();

    /**
     * HashMap is not synchronized, so every access must hold probeLock.
     */
    public static final HashMap probeRegistry = new HashMap<>();

}
