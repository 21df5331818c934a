package com.taldarix.applab.utils;

import android.content.Context;

import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.operation.purge.PurgeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
	 * The installed current versions of the shared resources the manifest names, each then held
	 * from purging by the blocker.
	 *
	 * @param allowUpdates whether the resources may be checked for updates; the checks come with
	 *        the downloads
	 * @return the resources, or null when one of them is not installed
	 */
	public List<SharedResource> getInstalledSharedResources(ManifestJsonDescriptor manifestJson, Object purgeBlocker, boolean allowUpdates,
			PurgeManager purgeManager)
	{
		List<SharedResource> sharedResources = new ArrayList<>();
		for (DynamicContentSharedResource contentSharedResource : manifestJson.sharedResourcesMap.values())
		{
			SharedResource sharedResource = contentSharedResource.getSharedResource().getCurrent();
			if (sharedResource == null || !sharedResource.isInstalled())
			{
				return null;
			}
			sharedResources.add(sharedResource);
		}
		for (SharedResource sharedResource : sharedResources)
		{
			purgeManager.registerPurgeBlocker(sharedResource, purgeBlocker, false);
		}
		return sharedResources;
	}

	/**
	 * The local path of the symbolic link that a manifest resource names; null for no resource.
	 */
	public File createSymbolicLinkFrom(Resource resource)
	{
		return resource == null || resource.href == null ? null : new File(_root, resource.href);
	}
}
