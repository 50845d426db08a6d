package com.cyleno.common.android;

public class ExponentialBackoff {
    private int attemptCount = 0;

    private long lastFailTime;
    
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
        lastFailTime = System.currentTimeMillis();
        attemptCount++;
    }

    public void onSuccess() {
        attemptCount = 0;
        lastFailTime = 0;
    }

    public long getNextTimeAllowed() {
        // The wait starts at firstWaitSeconds and doubles with each further failure: with 2, three
        // failures give 8 s. With no failures it is measured from a lastFailTime of 0.
        double backoffSeconds = firstWaitSeconds * Math.pow(2, attemptCount - 1);
        if (backoffSeconds > maxBackoffSeconds) {
            backoffSeconds = maxBackoffSeconds;
        }

        // The wait is measured from the latest failure.
        return lastFailTime + ((long) (1000.0 * backoffSeconds));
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
