/*
 * The progress value that list and bucket operations publish through their progress signal.
 */
package com.taldarix.applab.operation;

/**
 * How far an operation got.
 */
public interface OperationProgress
{
	long getMaxProgress();

	long getCurrentProgress();

	/**
	 * The fraction done, from 0 to 1.
	 */
	double getProgressPercent();
}
