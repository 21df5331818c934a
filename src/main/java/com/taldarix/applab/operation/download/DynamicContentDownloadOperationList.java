/*
 * Chains the update and download of one dynamic content as six OperationList items. Each item
 * pairs a check, needsToPerformOperation, with a submitOperation that builds its step through
 * OperationFactory and starts it before returning. The later checks read state left by earlier
 * steps: the manifest.json on disk under the content root, then the parsed manifest that the files
 * and shared resource steps consult, then the installed flag. doWork runs the list through the
 * superclass and afterwards records an access for foreground downloads through PurgeManager.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationList;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.purge.PurgeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Updates one dynamic content and downloads what it needs, each step only when needed: the
 * update, its manifest.json, the parse of it, its files, the latest versions of its shared
 * resources, and last its manifest.xml, which makes it installed. Content downloaded in the
 * foreground counts as accessed.
 */
public class DynamicContentDownloadOperationList extends OperationList
{
	static final String MANIFEST_JSON = "manifest.json";

	private final Collection _collection;
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final boolean _isForeground;

	/**
	 * Injected after construction; getItems and doWork use them, so injection must happen before
	 * the list runs.
	 */
	@Inject OperationFactory _operationFactory;
	@Inject PurgeManager _purgeManager;

	public DynamicContentDownloadOperationList(Collection collection, CollectionElement collectionElement, DynamicContent dynamicContent, boolean isForeground)
	{
		_collection = collection;
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_isForeground = isForeground;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		OperationListItem update = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Always true, so every run of the list begins with an update of the content.
				return true;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				return started(_operationFactory.createDynamicContentUpdateOperationList(_dynamicContent, _collection));
			}
		};

		OperationListItem downloadManifestJson = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Only the presence of the file under getRoot() is checked; an existing
				// manifest.json is not fetched again here.
				return !new File(_dynamicContent.getRoot(), MANIFEST_JSON).exists();
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				return started(_operationFactory.createManifestJsonDownloadOperation(_dynamicContent, _collection));
			}
		};

		OperationListItem parseManifestJson = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Parsed on every run, whether manifest.json was just downloaded or was already on
				// disk.
				return true;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				return started(_operationFactory.createManifestJsonParseOperation(_collectionElement, _dynamicContent));
			}
		};

		OperationListItem downloadFiles = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return DynamicContentFilesDownloadOperation.isNeeded(_dynamicContent);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				return started(_operationFactory.createDynamicContentFilesDownloadOperation(_dynamicContent, _collection));
			}
		};

		OperationListItem downloadSharedResources = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// The list is computed here and again in submitOperation, so the submitted steps
				// reflect the state at submit time.
				return !getSharedResourcesToDownload().isEmpty();
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				// Captured once; the inner list's items are fixed from this snapshot, with one
				// SharedResourceDownloadOperation per reference.
				final List<UnversionedReference<SharedResource>> references = getSharedResourcesToDownload();
				// One step for each shared resource, known only now that the manifest is parsed.
				return started(new OperationList()
				{
					@Override
					protected OperationListItem[] getItems()
					{
						List<OperationListItem> items = new ArrayList<>();
						for (final UnversionedReference<SharedResource> reference : references)
						{
							items.add(new OperationListItem()
							{
								@Override
								public boolean needsToPerformOperation()
								{
									return true;
								}

								@Override
								public Operation<OperationProgress> submitOperation() throws Exception
								{
									return started(_operationFactory.createSharedResourceDownloadOperation(reference, _collection));
								}
							});
						}
						return items.toArray(new OperationListItem[items.size()]);
					}
				});
			}
		};

		OperationListItem downloadManifestXml = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Runs while the content is not installed, after the files and shared resources it
				// depends on have been handled.
				return !_dynamicContent.isInstalled();
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				return started(_operationFactory.createManifestXmlDownloadOperation(_dynamicContent, _collection));
			}
		};

		return new OperationListItem[]{update, downloadManifestJson, parseManifestJson, downloadFiles, downloadSharedResources,
				downloadManifestXml};
	}

	@Override
	protected void doWork() throws Throwable
	{
		// The items run first. The accessed time is stored only if they finish without throwing
		// and only for foreground content, so a background pinning download leaves it untouched.
		super.doWork();
		if (_isForeground)
		{
			_purgeManager.updateAccessedTime(_dynamicContent);
		}
	}

	private List<UnversionedReference<SharedResource>> getSharedResourcesToDownload()
	{
		List<UnversionedReference<SharedResource>> references = new ArrayList<>();
		// Reads the parsed manifest's shared resource map and keeps only references whose latest
		// version SharedResourceDownloadOperation.isNeeded reports. An empty map gives an empty
		// list, and the step is skipped.
		for (DynamicContentSharedResource contentSharedResource : _dynamicContent.getManifestJson().sharedResourcesMap.values())
		{
			UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
			if (SharedResourceDownloadOperation.isNeeded(reference))
			{
				references.add(reference);
			}
		}
		return references;
	}

	/**
	 * Starts the operation before handing it back, so each submitOperation returns a running
	 * operation. A second start throws DoubleStartException out of submitOperation.
	 */
	private static <O extends Operation<?>> O started(O operation) throws Operation.DoubleStartException
	{
		operation.start();
		return operation;
	}

	@Override
	public String getThreadDescription()
	{
		// Threads running this list are described by the content id.
		return _dynamicContent.getId();
	}
}
