/*
 * Wraps file creation and a recursive delete that spares a set of files, behind an injectable
 * singleton.
 */
package com.taldarix.applab.utils;

import java.io.File;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File operations, kept apart so that they can be replaced.
 */
@Singleton
public class FileUtils
{
	@Inject
	public FileUtils()
	{
	}

	public File createFile(String path)
	{
		return new File(path);
	}

	/**
	 * Deletes the file or folder with all it holds, except the files to keep and the folders
	 * holding them, and returns the bytes freed.
	 */
	public long recursiveDelete(File root, Collection<File> filesToKeep)
	{
		// A kept file or folder is skipped whole; a null collection keeps nothing.
		if (filesToKeep != null && filesToKeep.contains(root))
		{
			return 0;
		}
		long bytes = 0;
		File[] children = root.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				bytes += recursiveDelete(child, filesToKeep);
			}
		}
		// The length is read before deleting, and it is added only when the delete succeeds; a
		// folder still holding a kept file fails to delete and stays.
		long length = root.isFile() ? root.length() : 0;
		if (root.delete())
		{
			bytes += length;
		}
		return bytes;
	}
}
