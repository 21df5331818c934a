package com.taldarix.applab.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.taldarix.applab.model.enums.AccessState;
import com.taldarix.applab.model.vo.ContentDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.signal.PropertyChange;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity that can be an element of a collection, with the products that entitle to it.
 */
public abstract class ContentElement<T extends ContentElement<T>> extends Entity<T>
{
	@DatabaseField(columnName = "accessState")
	AccessState _accessState;
	@DatabaseField(columnName = "productIds", dataType = DataType.SERIALIZABLE)
	private ArrayList<String> _productIds;

	protected ContentElement()
	{
	}

	protected ContentElement(ContentDescriptor desc)
	{
		super(desc);
		_accessState = desc.accessState;
		_productIds = toList(desc.productIds);
	}

	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<T>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		if (desc instanceof ContentDescriptor)
		{
			ContentDescriptor contentDescriptor = (ContentDescriptor) desc;
			if (contentDescriptor.accessState != null)
			{
				_accessState = change(changes, "accessState", _accessState, contentDescriptor.accessState, caller);
			}
			_productIds = change(changes, "productIds", _productIds, toList(contentDescriptor.productIds), caller);
		}
	}

	public AccessState getAccessState()
	{
		return _accessState;
	}

	public List<String> getProductIds()
	{
		return _productIds == null ? new ArrayList<String>() : _productIds;
	}

	private static ArrayList<String> toList(List<String> values)
	{
		return values == null ? null : new ArrayList<>(values);
	}
}
