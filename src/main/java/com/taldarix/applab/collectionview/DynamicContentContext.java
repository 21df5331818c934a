/*
 * Holds one dynamic content item together with its collection element, indexes its shared
 * resources by entity id, and decides once, at construction, whether web view caching is allowed.
 */
package com.taldarix.applab.collectionview;

import android.os.Build;

import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicContentContext
{
    private final DynamicContent _dynamicContent;
    private final CollectionElement _collectionElement;
    private final Map<String, SharedResource> _sharedResources;
    private final boolean _enableWebViewCaching;

    public DynamicContentContext(CollectionElement collectionElement, DynamicContent dynamicContent, List<SharedResource> sharedResources)
    {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;

        Map<String, SharedResource> sharedResourceMap = new HashMap<>();
        // If two resources share an entity id, the later one in the list replaces the earlier; the
        // list itself must not be null.
        for (SharedResource sr : sharedResources)
        {
            sharedResourceMap.put(sr.getEntityId(), sr);
        }
        _sharedResources = sharedResourceMap;

        // Caching is on when there are no shared resources, or on Lollipop and later; for example,
        // two shared resources on an API 19 device give false.
        _enableWebViewCaching = _sharedResources == null || _sharedResources.isEmpty()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public CollectionElement getCollectionElement()
    {
        return _collectionElement;
    }

    public DynamicContent getDynamicContent()
    {
        return _dynamicContent;
    }

    public Map<String, SharedResource> getSharedResources()
    {
        return _sharedResources;
    }

    public boolean isWebViewCachingEnabled()
    {
        return _enableWebViewCaching;
    }
}
