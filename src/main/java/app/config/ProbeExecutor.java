package app.config;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.dispatch3.NamedThreadFactory;

/**
 * Shared thread pool, lock and registry for running probes.
 */
public abstract class ProbeExecutor {

    public static final AtomicInteger probeCounter = new AtomicInteger();

    /**
     * Ten fixed threads with an unbounded queue, so extra probes wait instead of being rejected.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            10,
            10,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory(1, "node-probe", true)
    );

    public static final Object lock = new Object();

    /**
     * HashMap is not synchronized, so every access must hold lock.
     */
    public static final HashMap pending = new HashMap<>();

}
