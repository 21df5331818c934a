package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.operation.OperationProgress;

public class PinOperationProgress implements OperationProgress{

    private final long _maxProgress;

    public PinOperationProgress(long maxProgress) {
        _maxProgress = maxProgress;
    }

    /**
     * Get the maximum amount of progress that can be made.
     *
     * @return maximum progress.
     */
    @Override
    public long getMaxProgress() {
        return _maxProgress;
    }

    /**
     * Get the current amount of progress that this Operation has made.
     *
     * @return current progress.
     */
    @Override
    public long getCurrentProgress() {
        return _currentProgress;
    }

    /**
     * Get the overall progress this operation has accomplished,
     * expressed as a fraction of the maximum progress.
     *
     * @return progress fraction
     */
    @Override
    public double getProgressPercent() {
        // This is a fraction, not a percentage: 25 out of 200 gives 0.125. With a maximum of 0 the
        // double division gives NaN or Infinity instead of throwing.
        return (double)_currentProgress / _maxProgress;
    }

    public void setCurrentProgress(long currentProgress) {
        _currentProgress = currentProgress;
    }

    /**
     * Declared volatile so that a value set on one thread is visible to readers on other threads.
     */
    private volatile long _currentProgress;
}
