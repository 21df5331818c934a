package com.taldarix.applab.utils;

import android.content.Context;

import com.taldarix.applab.model.vo.Resource;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Where shared resources live on the device.
 */
@Singleton
public class SharedResourceUtils
{
	private final File _root;

	@Inject
	public SharedResourceUtils(Context context)
	{
		_root = new File(context.getFilesDir(), "sharedResources");
	}

	/**
	 * The local path of the symbolic link that a manifest resource names; null for no resource.
	 */
	public File createSymbolicLinkFrom(Resource resource)
	{
		return resource == null || resource.href == null ? null : new File(_root, resource.href);
	}
}
