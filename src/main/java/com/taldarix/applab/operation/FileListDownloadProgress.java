/*
 * Counts files added and files completed; the counters are changed under the lock and read without
 * it through volatile fields.
 */
package com.taldarix.applab.operation;

/**
 * How many of the files of a download are complete.
 */
public class FileListDownloadProgress implements OperationProgress
{
	private volatile long _fileCount;
	private volatile long _completedFileCount;

	public synchronized void addFile()
	{
		_fileCount++;
	}

	public synchronized void completeFile()
	{
		_completedFileCount++;
	}

	@Override
	public long getMaxProgress()
	{
		return _fileCount;
	}

	@Override
	public long getCurrentProgress()
	{
		return _completedFileCount;
	}

	@Override
	public double getProgressPercent()
	{
		// A fraction, not a percent: 3 of 4 files gives 0.75, and with no files it is 0 instead of
		// dividing by zero.
		return _fileCount == 0 ? 0 : (double) _completedFileCount / _fileCount;
	}
}
