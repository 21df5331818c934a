/*
 * A collection entity holding the persisted fields from CollectionDescriptor and its elements as
 * CollectionElement joins. The elements come from a descriptor, from the database on first use, or
 * a page at a time by following the next href. The single leading chunk exposes them and signals
 * each page added. Changes to the elements happen under the inherited write lock. persist rewrites
 * all the joins only after the list has been replaced; pages loaded later are written element by
 * element.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.collectionview.controller.LoadAtTarget;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.Entitlement;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.LayoutCardTemplate;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.ContentDescriptor;
import com.taldarix.applab.model.vo.ElementsDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LinkDescriptor;
import com.taldarix.applab.operation.RefreshOffersOperation;
import com.taldarix.applab.operation.VersionedEntityMimeTypes;
import com.taldarix.applab.operation.collection.CollectionLoadElementsOperation;
import com.taldarix.applab.operation.collection.CollectionLoadMoreElementsOperation;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.operation.refresh.EntityRefreshOperation;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.ModificationKey;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import okhttp3.ResponseBody;

/**
 * A collection of content elements with its layout. Its elements come a page at a time into its
 * leading chunk; a search collection holds the results of its keyword.
 */
public abstract class Collection extends ContentElement<Collection>
{
	/**
	 * What opening the collection shows: its browse page, or its content from the first element.
	 */
	public enum OpenTo
	{
		BROWSE_PAGE,
		CONTENT_VIEW
	}

	/**
	 * Whether the scroll positions of the collection's elements are kept, or reset each time it
	 * opens.
	 */
	public enum ReadingPosition
	{
		RETAIN,
		RESET
	}

	@DatabaseField(columnName = "openTo")
	private OpenTo _openTo;
	@DatabaseField(columnName = "readingPosition")
	private ReadingPosition _readingPosition;
	@DatabaseField(columnName = "layoutId")
	private String _layoutId;
	@DatabaseField(columnName = "isSearch")
	private boolean _isSearch;
	@DatabaseField(columnName = "searchKeyword")
	private String _searchKeyword;
	/**
	 * The delivery href of the next page of elements. null means no more pages, which is how
	 * isComplete decides.
	 */
	@DatabaseField(columnName = "nextElementsHref")
	private String _nextElementsHref;
	/**
	 * The item count the service reported, which can exceed the number of elements loaded so far.
	 */
	@DatabaseField(columnName = "totalNumberOfItems")
	private int _totalNumberOfItems;
	@DatabaseField(columnName = "backgroundHref")
	private String _backgroundHref;
	@DatabaseField(columnName = "viewCount")
	private int _viewCount;
	@DatabaseField(columnName = "isSideloaded")
	private boolean _isSideloaded;

	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject EntitlementHelper _entitlementHelper;
	@Inject EntitlementService _entitlementService;

	/**
	 * null until getElements reads the joins or setElements builds them. A CopyOnWriteArrayList
	 * lets readers iterate while loadNextPage appends a page.
	 */
	private List<CollectionElement> _elements;
	/**
	 * Held from the constructor until postConstruct can turn it into joins.
	 */
	private ElementsDescriptor _pendingElements;
	/**
	 * Starts true, so a collection loaded from the database does not rewrite its joins;
	 * setElements clears it.
	 */
	private final AtomicBoolean _elementsPersisted = new AtomicBoolean(true);
	private final ElementsChunk _leadingChunk = new ElementsChunk();
	private final ChunkList _chunkList = new ChunkList();

	protected Collection()
	{
	}

	protected Collection(CollectionDescriptor desc)
	{
		super(desc);
		_isSearch = desc.isSearch;
		_searchKeyword = desc.searchKeyword;
		_isSideloaded = desc.isSideloaded;
		_openTo = desc.openTo;
		_readingPosition = desc.readingPosition;
		_layoutId = getLayoutId(desc);
		_backgroundHref = getHref(desc, "background");
		_pendingElements = desc.elements;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// The elements are made once the factory is injected.
		if (_pendingElements != null)
		{
			setElements(_pendingElements);
			// Cleared so a later postConstruct does not build the elements again.
			_pendingElements = null;
		}
	}

	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<Collection>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		CollectionDescriptor collectionDescriptor = (CollectionDescriptor) desc;
		_isSearch = change(changes, "isSearch", _isSearch, collectionDescriptor.isSearch, caller);
		_searchKeyword = change(changes, "searchKeyword", _searchKeyword, collectionDescriptor.searchKeyword, caller);
		_isSideloaded = change(changes, "isSideloaded", _isSideloaded, collectionDescriptor.isSideloaded, caller);
		// Unlike the layout, the background href follows the descriptor even when it has none, so
		// it can become null.
		_backgroundHref = change(changes, "backgroundHref", _backgroundHref, getHref(desc, "background"), caller);
		_openTo = change(changes, "openTo", _openTo, collectionDescriptor.openTo, caller);
		_readingPosition = change(changes, "readingPosition", _readingPosition, collectionDescriptor.readingPosition, caller);
		String layoutId = getLayoutId(collectionDescriptor);
		// A descriptor without a layout keeps the current layout id instead of clearing it.
		if (layoutId != null)
		{
			_layoutId = change(changes, "layout", _layoutId, layoutId, caller);
		}
		// A descriptor without elements leaves the current list untouched.
		if (collectionDescriptor.elements != null)
		{
			// The old list is read first, which may load it from the database, so the change entry
			// can compare it with the replacement.
			List<CollectionElement> oldElements = getElements();
			setElements(collectionDescriptor.elements);
			change(changes, "elements", oldElements, _elements, caller);
		}
	}

	/**
	 * An embedded layout takes precedence over a "layout" link. Each gives its entity id and
	 * version to createId. When neither is present the result is null, which updateProperties
	 * treats as "keep the current layout".
	 */
	private static String getLayoutId(CollectionDescriptor desc)
	{
		if (desc.layout != null)
		{
			return createId(desc.layout.entityId, desc.layout.version);
		}
		LinkDescriptor link = desc.links == null ? null : desc.links.get("layout");
		return link == null ? null : createId((String) link.otherData.get("entityId"), (String) link.otherData.get("version"));
	}

	private void setElements(ElementsDescriptor desc)
	{
		// Indices start again from 0, and the previous list is dropped.
		_elements = new CopyOnWriteArrayList<>(createElements(desc, 0));
		_nextElementsHref = getNextHref(desc);
		// A page without a total uses its own size: 20 elements and no total give 20.
		_totalNumberOfItems = desc.totalNumberOfItems == null ? _elements.size() : desc.totalNumberOfItems;
		_elementsPersisted.set(false);
	}

	/**
	 * Joins the entities of a page of elements to this collection, numbered from firstIndex.
	 */
	protected List<CollectionElement> createElements(ElementsDescriptor desc, int firstIndex)
	{
		List<CollectionElement> elements = new ArrayList<>();
		if (desc.elements != null)
		{
			for (ContentDescriptor element : desc.elements)
			{
				// An element's shell belongs to this collection's publication.
				if (element.publicationId == null)
				{
					element.publicationId = getPublicationId();
				}
				// The factory returns an existing entity for the descriptor or creates one.
				ContentElement<?> contentElement = _entityFactory.getOrCreateEntity(element);
				elements.add(new CollectionElement(this, firstIndex + elements.size(), contentElement));
			}
		}
		return elements;
	}

	protected static String getNextHref(ElementsDescriptor desc)
	{
		// null when the page has no links or no "next" link, which marks the last page.
		LinkDescriptor next = desc.links == null ? null : desc.links.get("next");
		return next == null ? null : next.href;
	}

	protected List<CollectionElement> getElements()
	{
		// Loads once under the write lock, ordered by elementIndex. The live list is returned, so
		// loadNextPage can append to it.
		_writeLock.lock();
		try
		{
			if (_elements == null)
			{
				synchronized (CollectionElement.DATABASE_LOCK)
				{
					_elements = new CopyOnWriteArrayList<>(CollectionElement.getDao().queryBuilder()
							.orderBy("elementIndex", true).where().eq("collectionId", getId()).query());
				}
			}
			return _elements;
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the elements of %s", getId());
			// On a database error _elements stays null, so the next call tries the query again;
			// this call returns an empty list.
			return Collections.emptyList();
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	/**
	 * Writes the collection, and its elements when they were replaced.
	 */
	@Override
	public void persist() throws SQLException
	{
		super.persist();
		// The read lock keeps the list from being replaced or extended while its joins are
		// written.
		_readLock.lock();
		try
		{
			// Only a replaced list is rewritten. Every stored join of this collection is deleted
			// first, so joins that are no longer in the list do not stay in the table.
			if (!_elementsPersisted.getAndSet(true))
			{
				synchronized (CollectionElement.DATABASE_LOCK)
				{
					DeleteBuilder<CollectionElement, Integer> delete = CollectionElement.getDao().deleteBuilder();
					delete.where().eq("collectionId", getId());
					delete.delete();
				}
				for (CollectionElement element : _elements)
				{
					element.persist();
				}
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}

	@Override
	protected EntityRefreshOperation startRefresh() throws OperationException
	{
		return _operationFactory.startCollectionRefresh(this);
	}

	/**
	 * Starts the in-place update of this shell from a shell descriptor.
	 */
	public void updateShell(CollectionDescriptor desc)
	{
		try
		{
			_operationFactory.startShellInPlaceUpdate(this, desc);
		}
		catch (OperationException e)
		{
			DpsLog.e(DpsLogCategory.MODEL, e, "Unable to update the shell %s", getId());
		}
	}

	public RefreshOffersOperation refreshOffers() throws OperationException
	{
		return _operationFactory.startRefreshOffers(this);
	}

	/**
	 * Starts loading the elements up to the target.
	 */
	public CollectionLoadElementsOperation loadAt(LoadAtTarget target) throws OperationException
	{
		return _operationFactory.startLoadElements(this, target);
	}

	/**
	 * Loads pages until an element of the target's entity is loaded or the elements are complete.
	 */
	public void loadAtSync(LoadAtTarget target) throws Exception
	{
		// Each pass loads one page. When the href runs out, isComplete becomes true and the loop
		// ends. A name that never appears therefore loads every page, and entities are matched by
		// name.
		while (!_leadingChunk.isComplete() && !containsElement(target.entityName))
		{
			loadNextPage();
		}
	}

	private boolean containsElement(String entityName)
	{
		for (CollectionElement element : getElements())
		{
			if (entityName.equals(element.getContentElement().getName()))
			{
				return true;
			}
		}
		return false;
	}

	public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) throws OperationException
	{
		return _operationFactory.startLoadMoreElements(this, chunk, option);
	}

	/**
	 * Fetches the next page of elements, stores it and signals the elements it added.
	 */
	private void loadNextPage() throws Exception
	{
		// With no next href there is nothing to fetch, so the call returns without a request or a
		// signal.
		String href = _nextElementsHref;
		if (href == null)
		{
			return;
		}
		String mimeType = VersionedEntityMimeTypes.VIEW_ELEMENTS;
		// The request goes through the entitlement helper to the delivery URL built from the href,
		// asking for the elements MIME type.
		EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(_settingsService.createDeliveryUrl(href), this, mimeType);
		ElementsDescriptor page;
		try (ResponseBody body = tokenResponse.response.body())
		{
			// A non-2xx status or a wrong content type throws DistributionException with
			// BAD_RESPONSE and the status code. Try-with-resources closes the body on every path.
			if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType))
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid elements response: " + tokenResponse.response,
						null, tokenResponse.requestUrl, tokenResponse.response.code());
			}
			page = _parser.parseElements(body.byteStream());
		}
		List<CollectionElement> added;
		_writeLock.lock();
		try
		{
			List<CollectionElement> elements = getElements();
			// Numbering continues from the current size: with 20 elements loaded, the page's first
			// element gets index 20.
			added = createElements(page, elements.size());
			elements.addAll(added);
			_nextElementsHref = getNextHref(page);
			// A page without a total keeps the earlier total.
			_totalNumberOfItems = page.totalNumberOfItems == null ? _totalNumberOfItems : page.totalNumberOfItems;
			// Clears _persisted after changing the stored href and total.
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}
		// New joins are written one by one and _elementsPersisted is left set, so persist writes
		// the collection itself without deleting and rewriting every join.
		for (CollectionElement element : added)
		{
			element.persist();
		}
		persist();
		// Signals after the lock is released and the data is stored, so listeners see the new
		// elements already in the list.
		_leadingChunk._elementsAddedSignal.dispatch(new ChunkElementsAddedData(_leadingChunk, added));
	}

	/**
	 * The entitlement the user holds for this collection's products, or what is known of it.
	 */
	public Entitlement getEntitlement()
	{
		return _entitlementService.getExistingEntitlement(getProductIds());
	}

	public boolean isEntitled()
	{
		Entitlement entitlement = getEntitlement();
		// No known entitlement counts as not entitled.
		return entitlement != null && entitlement.isEntitlement();
	}

	public Layout getLayout()
	{
		try
		{
			// null when there is no layout id, when no row has that id, or after a logged database
			// error.
			return _layoutId == null ? null : Layout.getDao().queryForId(_layoutId);
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the layout of %s", getId());
			return null;
		}
	}

	/**
	 * The href of the browse page's background image, or null.
	 */
	public String getBackgroundHref()
	{
		return _backgroundHref;
	}

	public ISignalingPagedChunk getLeadingChunk()
	{
		return _leadingChunk;
	}

	public IChunkList getChunks()
	{
		return _chunkList;
	}

	/**
	 * The card grid of the layout: as many columns as its widest card template spans.
	 */
	public CardMatrix getMatrix()
	{
		// At least one column. For example, templates 2 and 3 wide give 3 columns, and a
		// collection without a layout gives 1.
		int columns = 1;
		Layout layout = getLayout();
		if (layout != null)
		{
			for (LayoutCardTemplate cardTemplate : layout.getCardTemplates())
			{
				columns = Math.max(columns, cardTemplate.getCardTemplate().getWidth());
			}
		}
		return new CardMatrix(columns);
	}

	/**
	 * Counts one more opening of the collection, stored with it.
	 *
	 * @return the number of openings so far
	 */
	public int incrementViewCount()
	{
		_writeLock.lock();
		try
		{
			// Increment and flag are changed together under the write lock. Nothing is written
			// here; clearing _persisted marks the change for the next persist.
			_viewCount++;
			_persisted.set(false);
			return _viewCount;
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	public OpenTo getOpenTo()
	{
		// A collection stored without this setting opens to its browse page.
		return _openTo == null ? OpenTo.BROWSE_PAGE : _openTo;
	}

	public ReadingPosition getReadingPosition()
	{
		// Without a stored setting, reading positions are kept.
		return _readingPosition == null ? ReadingPosition.RETAIN : _readingPosition;
	}

	public boolean isSearch()
	{
		return _isSearch;
	}

	public String getSearchKeyword()
	{
		return _searchKeyword;
	}

	/**
	 * Whether the collection came with the app rather than from the delivery service.
	 */
	public boolean isSideloaded()
	{
		return _isSideloaded;
	}

	@Override
	public String getType()
	{
		return "Collection";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		return _parser.parse(json, CollectionDescriptor.class);
	}

	/**
	 * The chunks of this collection: its leading chunk only, so no two chunks ever merge.
	 */
	private class ChunkList implements IChunkList
	{
		/**
		 * Exposed through getChunkMergedSignal; with a single chunk nothing in this class
		 * dispatches it.
		 */
		final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal = new SignalFactory.SignalImpl<>();

		@Override
		public List<ISignalingPagedChunk> getChunks()
		{
			return Collections.<ISignalingPagedChunk>singletonList(_leadingChunk);
		}

		@Override
		public Signal<PropertyChange<IChunkList>> getChunkMergedSignal()
		{
			return _chunkMergedSignal;
		}
	}

	/**
	 * The collection's elements from the first on.
	 */
	private class ElementsChunk implements ISignalingPagedChunk
	{
		/**
		 * Dispatched by loadNextPage once for each page, with that page's elements.
		 */
		final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal = new SignalFactory.SignalImpl<>();

		@Override
		public List<CollectionElement> getElementsClone()
		{
			// A copy, so callers can change it without touching the collection.
			return new ArrayList<>(getElements());
		}

		@Override
		public List<CollectionElement> getViewableElements()
		{
			// Only collections and articles count as viewable. Of 5 elements where one is a
			// banner, 4 are viewable.
			List<CollectionElement> viewableElements = new ArrayList<>();
			for (CollectionElement element : getElements())
			{
				Object contentElement = element.getContentElement();
				if (contentElement instanceof Collection || contentElement instanceof Article)
				{
					viewableElements.add(element);
				}
			}
			return viewableElements;
		}

		@Override
		public int currentViewableSize()
		{
			return getViewableElements().size();
		}

		@Override
		public CollectionElement getViewableElement(int index)
		{
			// Rebuilds the viewable list on each call; an index at or past its end gives null.
			List<CollectionElement> viewableElements = getViewableElements();
			return index < viewableElements.size() ? viewableElements.get(index) : null;
		}

		@Override
		public int currentSize()
		{
			return getElements().size();
		}

		@Override
		public int totalSize()
		{
			// Never below what is loaded: a reported total of 10 with 12 elements loaded gives 12.
			return Math.max(_totalNumberOfItems, currentSize());
		}

		@Override
		public boolean isComplete()
		{
			// Loads the elements first, so the chunk is not reported complete before its list
			// exists.
			getElements();
			return _nextElementsHref == null;
		}

		@Override
		public Signal<ChunkElementsAddedData> getElementsAddedSignal()
		{
			return _elementsAddedSignal;
		}

		@Override
		public void loadMore(ModificationKey key, LoadMoreOption option) throws Exception
		{
			// checkKey runs before any request. Each call then loads at most one page, and nothing
			// when the chunk is already complete.
			checkKey(key);
			loadNextPage();
		}
	}
}
