/*
 * Runs posted tasks one at a time on a single named daemon thread, in order of their due time, and
 * logs any throwable a task raises.
 */
package org.telegram.messenger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DispatchQueue {

    private final ScheduledExecutorService executor;

    public DispatchQueue(final String threadName) {
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            // Daemon, so a pending queue does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    public void postRunnable(Runnable runnable, long delay) {
        executor.schedule(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                FileLog.e(e);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
