/*
 * Adds to the entity base the properties a collection element carries: access state, product ids,
 * thumbnail href, titles, abstracts and sharing URL. They are filled from a ContentDescriptor at
 * creation and merged in updateProperties, which runs under the base class's write lock. Product
 * ids can also be replaced alone through setProductIds, which repeats the base update's order: key
 * check, locked change record, persisted flag, then signal dispatch after unlocking. The getters
 * turn a missing short title or missing product ids into empty values.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.taldarix.applab.model.enums.AccessState;
import com.taldarix.applab.model.vo.ContentDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.ModificationKey;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity that can be an element of a collection, with the products that entitle to it.
 */
public abstract class ContentElement<T extends ContentElement<T>> extends Entity<T>
{
	@DatabaseField(columnName = "accessState")
	AccessState _accessState;
	/**
	 * The column is stored as a serialized object, which is why toList copies into the concrete
	 * ArrayList type.
	 */
	@DatabaseField(columnName = "productIds", dataType = DataType.SERIALIZABLE)
	private ArrayList<String> _productIds;
	@DatabaseField(columnName = "thumbnailHref")
	private String _thumbnailHref;
	@DatabaseField(columnName = "shortTitle")
	private String _shortTitle;
	@DatabaseField(columnName = "abstractText")
	private String _abstract;
	@DatabaseField(columnName = "shortAbstract")
	private String _shortAbstract;
	@DatabaseField(columnName = "socialSharingUrl")
	private String _socialSharingUrl;

	protected ContentElement()
	{
	}

	protected ContentElement(ContentDescriptor desc)
	{
		super(desc);
		_accessState = desc.accessState;
		// The list is copied so that later changes to the descriptor's list do not reach the
		// stored field; null stays null.
		_productIds = toList(desc.productIds);
		_thumbnailHref = getHref(desc, "thumbnail");
		_shortTitle = desc.shortTitle;
		_abstract = desc.abstractText;
		_shortAbstract = desc.shortAbstract;
		_socialSharingUrl = desc.socialSharingUrl;
	}

	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<T>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		// Only a ContentDescriptor carries these fields; any other descriptor leaves them as they
		// were.
		if (desc instanceof ContentDescriptor)
		{
			ContentDescriptor contentDescriptor = (ContentDescriptor) desc;
			// A descriptor without an access state or thumbnail link keeps the known value.
			// Product ids, titles, abstracts and the sharing URL, by contrast, are overwritten
			// even with null.
			if (contentDescriptor.accessState != null)
			{
				_accessState = change(changes, "accessState", _accessState, contentDescriptor.accessState, caller);
			}
			// change compares with Objects.equals, so an equal new list records no change even
			// though a fresh copy is stored.
			_productIds = change(changes, "productIds", _productIds, toList(contentDescriptor.productIds), caller);
			String thumbnailHref = getHref(desc, "thumbnail");
			if (thumbnailHref != null)
			{
				_thumbnailHref = change(changes, "thumbnailHref", _thumbnailHref, thumbnailHref, caller);
			}
			_shortTitle = change(changes, "shortTitle", _shortTitle, contentDescriptor.shortTitle, caller);
			_abstract = change(changes, "abstract", _abstract, contentDescriptor.abstractText, caller);
			_shortAbstract = change(changes, "shortAbstract", _shortAbstract, contentDescriptor.shortAbstract, caller);
			_socialSharingUrl = change(changes, "socialSharingUrl", _socialSharingUrl, contentDescriptor.socialSharingUrl, caller);
		}
	}

	/**
	 * Starts asking the entitlement service again whether the user holds this element's products.
	 */
	public Operation<OperationProgress> refreshEntitlements() throws Operation.DoubleStartException
	{
		return _operationFactory.startRefreshEntitlements(this);
	}

	public void setProductIds(ModificationKey key, List<String> productIds)
	{
		// The key must belong to an operation registered with this entity; otherwise checkKey
		// throws before anything changes.
		checkKey(key);
		List<PropertyChange<T>> changes = new ArrayList<>();
		_writeLock.lock();
		try
		{
			_productIds = change(changes, "productIds", _productIds, toList(productIds), key);
			// The flag drops only when a change was recorded, so setting an equal list leaves a
			// saved row marked as saved.
			_persisted.set(_persisted.get() && changes.isEmpty());
		}
		finally
		{
			_writeLock.unlock();
		}
		// The dispatch runs after unlocking, so listeners never run while the write lock is held.
		if (!changes.isEmpty())
		{
			_changedSignal.dispatch(changes);
		}
	}

	/**
	 * The href of the element's thumbnail, or null when it has none.
	 */
	public DynamicThumbnailHref getDynamicThumbnailHref()
	{
		return _thumbnailHref == null ? null : new DynamicThumbnailHref(_thumbnailHref);
	}

	public AccessState getAccessState()
	{
		return _accessState;
	}

	/**
	 * The short title, or "" when there is none.
	 */
	public String getShortTitle()
	{
		return _shortTitle == null ? "" : _shortTitle;
	}

	public String getAbstract()
	{
		return _abstract;
	}

	public String getShortAbstract()
	{
		return _shortAbstract;
	}

	/**
	 * The web address to share the element by, or null when it has none.
	 */
	public String getSocialSharingUrl()
	{
		return _socialSharingUrl;
	}

	public List<String> getProductIds()
	{
		// When none are stored, each call returns a fresh empty list, so adding to it does not
		// change the element.
		return _productIds == null ? new ArrayList<String>() : _productIds;
	}

	private static ArrayList<String> toList(List<String> values)
	{
		return values == null ? null : new ArrayList<>(values);
	}
}
