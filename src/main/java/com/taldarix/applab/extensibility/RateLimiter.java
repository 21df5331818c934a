package com.taldarix.applab.extensibility;

import android.support.v4.util.CircularArray;

/**
 * Rate limiter that allows at most a given number of calls within a timespan (in seconds).
 */
public class RateLimiter {
    /**
     * Newest timestamp sits at the front and oldest at the back, in System.nanoTime units. Once
     * full, the array holds at most _limit entries.
     */
    public final CircularArray<Long> _timestamps = new CircularArray<>();
    public final int _limit;
    public final int _timespan;

    public RateLimiter(int limit, int timespan) {
        _limit = limit;
        _timespan = timespan;
    }

    /**
     * Returns true to refuse a call. A refused call is not recorded. For example, with limit 60
     * and timespan 60, the 61st call is refused until the oldest of the last 60 is 60 s old.
     */
    public synchronized boolean isLimited() {
        long now = System.nanoTime();
        if (_timestamps.size() >= _limit) {
            long oldest = _timestamps.getLast();
            // Multiplying by a long literal keeps seconds-to-nanoseconds in long arithmetic. For
            // example, 60 s becomes 60,000,000,000.
            if (now - oldest < (_timespan * 1_000_000_000L)) {
                return true;
            }

            // The oldest entry has aged out, so dropping it makes room for the new one.
            _timestamps.popLast();
        }

        _timestamps.addFirst(now);
        return false;
    }
}
