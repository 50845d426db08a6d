package com.cyleno.common.android;

public class ExponentialBackoff {
    private int attemptCount = 0;

    private long firstFailTime;
    
    private final int firstWaitSeconds;
    private int maxBackoffSeconds;

    /**
     * Expontential Backoff wait time implementation
     *
     * @param firstWaitSeconds first fail backoff, in seconds
     * @param maxBackoffSeconds maximal wait time, in seconds
     */
    public ExponentialBackoff(int firstWaitSeconds, int maxBackoffSeconds) {
        this.firstWaitSeconds = firstWaitSeconds;
        this.maxBackoffSeconds = maxBackoffSeconds;
    }

    public void onFail() {
        if (attemptCount == 0) {
            firstFailTime = System.currentTimeMillis();
        }
        attemptCount++;
    }

    public void onSuccess() {
        attemptCount = 0;
        firstFailTime = 0;
    }

    public long getNextTimeAllowed() {
        // The wait is firstWaitSeconds raised to attemptCount, not doubled each time: with base 2,
        // three failures give 8 s. A base of 1 always waits 1 s, and with no failures the wait is
        // 1 s from a firstFailTime of 0.
        double backoffSeconds = Math.pow(firstWaitSeconds, attemptCount);
        if (backoffSeconds > maxBackoffSeconds) {
            backoffSeconds = maxBackoffSeconds;
        }

        // The wait is measured from the first failure in the run, not the latest, so after a long
        // series of failures the next attempt may be allowed at once.
        return firstFailTime + ((long) (1000.0 * backoffSeconds));
    }

    /**
     * Truth function determining if we can perform the operation now, or should we still wait.
     *
     * @return true if an operation can be performed now
     */
    public boolean canExecute() {
        return System.currentTimeMillis() >= getNextTimeAllowed();
    }

}
