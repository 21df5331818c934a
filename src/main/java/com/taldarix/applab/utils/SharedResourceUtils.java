/*
 * Places shared resources under the app's files folder and decides which of a content's shared
 * resources are ready to use. getInstalledSharedResources checks that every resource of a manifest
 * is joined and installed before blocking purges of any of them. convertSharedResourceUri then
 * serves files a content lacks from those resources. The remaining methods map hrefs to paths,
 * decide when to read a manifest again, and find MIME types.
 */
package com.taldarix.applab.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.operation.purge.PurgeManager;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Where shared resources live on the device, and which of a manifest's are ready.
 */
@Singleton
public class SharedResourceUtils
{
	static final String MANIFEST_JSON = "manifest.json";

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
		// Example: href "fonts/a.ttf" becomes sharedResources/fonts/a.ttf under the app's files
		// folder.
		return resource == null || resource.href == null ? null : new File(_root, resource.href);
	}

	/**
	 * Whether the content's manifest.json is to be fetched and read again: it was not read, or
	 * its file is gone.
	 */
	public boolean shouldUpdateManifestJson(DynamicContent dynamicContent)
	{
		return dynamicContent.getManifestJson() == null || !new File(dynamicContent.getRoot(), MANIFEST_JSON).exists();
	}

	/**
	 * The versions in use of the manifest's shared resources, each now kept from purges by the
	 * blocker; null when any of them is not joined or not installed. With updates allowed, a
	 * downloaded newer version is put in use first.
	 */
	public List<SharedResource> getInstalledSharedResources(ManifestJsonDescriptor manifestJson, Object purgeBlocker, boolean allowUpdates,
			PurgeManager purgeManager)
	{
		// Fewer joined entries than listed resources means some resource is not joined yet.
		if (manifestJson.sharedResourcesMap.size() < manifestJson.sharedResources.size())
		{
			return null;
		}
		List<SharedResource> installed = new ArrayList<>();
		for (DynamicContentSharedResource contentSharedResource : manifestJson.sharedResourcesMap.values())
		{
			UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
			SharedResource latest = reference.getLatest();
			if (allowUpdates && latest != null && latest.isInstalled())
			{
				// The switch to the latest version stays even when a later resource makes the
				// method return null.
				reference.setCurrent(latest);
			}
			SharedResource current = reference.getCurrent();
			if (current == null || !current.isInstalled())
			{
				return null;
			}
			installed.add(current);
		}
		// Purge blockers are registered only once every resource has passed, so a null result
		// registers none.
		for (SharedResource sharedResource : installed)
		{
			purgeManager.registerPurgeBlocker(sharedResource, purgeBlocker, false);
		}
		return installed;
	}

	/**
	 * Maps a file of the content's folder that the content does not have itself to the file of
	 * that name in one of its shared resources, as a page names the files it shares with others.
	 *
	 * @return a file URI of the shared resource's file, or the very same URI when it names none
	 */
	public Uri convertSharedResourceUri(DynamicContent dynamicContent, Map<String, SharedResource> sharedResources, Uri uri)
	{
		if (!UriUtils.isFileUri(uri) || uri.getPath() == null || sharedResources == null)
		{
			return uri;
		}
		// The trailing separator keeps a sibling folder such as "abc2" from matching root "abc".
		String root = dynamicContent.getRoot().getPath() + File.separator;
		File file = new File(uri.getPath());
		// Files outside the content folder, or present in it, are left as they are.
		if (!file.getPath().startsWith(root) || file.exists())
		{
			return uri;
		}
		String relativePath = file.getPath().substring(root.length());
		// Example: path root + "img/x.png" with no such file tries img/x.png in each shared
		// resource; when two have it, the map's iteration order decides which one is used.
		for (SharedResource sharedResource : sharedResources.values())
		{
			File sharedFile = new File(sharedResource.getRoot(), relativePath);
			if (sharedFile.isFile())
			{
				return Uri.fromFile(sharedFile);
			}
		}
		return uri;
	}

	/**
	 * The MIME type of a file by its extension; null when it is not known.
	 */
	public String getMimeType(String url)
	{
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		// The extension is lower-cased because MimeTypeMap looks up lower-case extensions; an
		// unknown extension gives null here.
		String mimeType = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		// The fallback guesses from the URL's path by the JDK's own file-name table.
		return mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
	}
}
