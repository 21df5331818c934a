/*
 * Keeps one scroll position for a collection element: left, right and focus indices, the focus
 * element's name, the chunk holding it and a copied list of that chunk's viewable elements. The
 * constructor picks the starting chunk and index, then either writes the position back to the
 * element and persists it (COLLECTION_FRAGMENT) or starts following the element's own
 * scrollPosition changes (PINNING). Setters and handlers swap _scrollPosition inside this object's
 * monitor and, where they publish, dispatch old and new positions on the change signal after
 * leaving it. The static IS_ROTATING flag is shared by all instances and consumed by the next
 * constructor that takes the reset branch.
 */
package com.taldarix.applab.collectionview.controller;

import com.taldarix.applab.collectionview.controller.NavigationController.ScrollDescriptor;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.ChunkElementsAddedData;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Collection.OpenTo;
import com.taldarix.applab.model.CollectionScrollPosition;
import com.taldarix.applab.model.IChunkList;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.Signal.Handler;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

public class CollectionScrollPositionManager
{
    /**
     * Static and unsynchronized, so one value spans every instance. A constructor in the reset
     * branch reads it: true skips clearing saved scroll positions and sets it back to false, so
     * one true covers a single such construction.
     */
    public static boolean IS_ROTATING = false;

    /**
     * COLLECTION_FRAGMENT lets the setScrollPosition methods run and push positions to the
     * element; PINNING makes them throw IllegalStateException and instead follows "scrollPosition"
     * changes reported by the element.
     */
    public enum ScrollPositionManagerMode
    {
        COLLECTION_FRAGMENT,
        PINNING
    }

    private final CollectionElement _collectionElement;
    private final ScrollPositionManagerMode _managerMode;
    private CollectionScrollPosition _scrollPosition = null;//must be protected by lock

    /**
     * Publishes each change as a PropertyChange named "scrollPosition" with the old position, the
     * new one and a ScrollDescriptor; callers subscribe through getPositionChangedSignal.
     */
    private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;

    /**
     * Moves the elements-added subscription from the merged-away chunk to its replacement, but
     * only when the current position points at the old chunk. The position then points at the
     * replacement, with the same indices and viewable list, so onDestroy finds the subscription.
     */
    private final Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Handler<PropertyChange<IChunkList>>()
    {
        @Override
        public void onDispatch(PropertyChange<IChunkList> propertyChange)
        {
            final ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) propertyChange.getOldValue();
            final ISignalingPagedChunk newChunk = (ISignalingPagedChunk) propertyChange.getNewValue();
            // The check and the swap share one monitor hold, so a setter or the elements-added
            // handler cannot replace _scrollPosition between them. No change signal is dispatched
            // for this swap.
            synchronized (CollectionScrollPositionManager.this)
            {
                final CollectionScrollPosition oldPosition = _scrollPosition;
                final ISignalingPagedChunk chunk = oldPosition.getChunk();
                // Identity comparison: a merge of any other chunk leaves subscription and position
                // untouched.
                if (chunk == oldChunk)
                {
                    oldPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
                    newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                    _scrollPosition = new CollectionScrollPosition(oldPosition.getLeftIndex(), oldPosition.getRightIndex(),
                            oldPosition.getFocusIndex(), oldPosition.getFocusEntityName(), newChunk, oldPosition.getViewableElements());
                }
            }
        }
    };

    /**
     * Registered only in PINNING mode. Walks a batch of element changes in order, skipping other
     * properties and stopping at the first new position whose viewable list is null; each accepted
     * position replaces the current one and is re-published without an equality check. For a batch
     * [title, scrollPosition A, scrollPosition B with a null list, scrollPosition C] only A is
     * published.
     */
    private final Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler = new Handler<List<PropertyChange<CollectionElement>>>()
    {

        @Override
        public void onDispatch(final List<PropertyChange<CollectionElement>> propertyChanges)
        {
            for (final PropertyChange<CollectionElement> change : propertyChanges)
            {
                if (!"scrollPosition".equals(change.getPropertyName()))
                {
                    continue;
                }
                final CollectionScrollPosition newPosition = (CollectionScrollPosition) change.getNewValue();

                if (newPosition.getViewableElements() == null)
                {
                    break;
                }

                final CollectionScrollPosition oldPosition;
                synchronized (CollectionScrollPositionManager.this)
                {
                    oldPosition = _scrollPosition;
                    _scrollPosition = newPosition;
                }

                // Dispatching after the synchronized block lets listeners run without this
                // object's monitor held.
                _scrollChangedSignal.dispatch(new PropertyChange<>(CollectionScrollPositionManager.this, "scrollPosition",
                        oldPosition, newPosition, new ScrollDescriptor(CollectionScrollPositionManager.this, false)));

            }
        }
    };

    public CollectionScrollPositionManager(final CollectionElement collectionElement, final Collection collection, final ScrollPositionManagerMode managerMode,
            final SignalFactory signalFactory, final boolean isDirectOpenTo)
    {
        _collectionElement = collectionElement;
        _managerMode = managerMode;

        // Created before any handler below is subscribed, so it exists before anything can
        // dispatch on it.
        _scrollChangedSignal = signalFactory.createSignal();

        final IChunkList chunks = collection.getChunks();
        chunks.getChunkMergedSignal().add(_chunkMergedHandler);

        final String collectionElementScrollPositionFocusElementName;
        // instanceof is false for null, so an element with no saved position, or one of another
        // type, starts with no focus name.
        if (_collectionElement.getScrollPosition() instanceof CollectionScrollPosition)
        {
            collectionElementScrollPositionFocusElementName = ((CollectionScrollPosition) _collectionElement.getScrollPosition()).getFocusEntityName();
        }
        else
        {
            collectionElementScrollPositionFocusElementName = null;
        }

        // The saved name is captured before the reset loop below clears positions, so a reset
        // element can still reopen at its old focus unless the open-to rule drops the name.
        String initialVisibleElementName = collectionElementScrollPositionFocusElementName;
        if (_managerMode == ScrollPositionManagerMode.COLLECTION_FRAGMENT)
        {
            // Reset happens only in COLLECTION_FRAGMENT mode, and only when the reading position
            // is RESET or the element has no collection.
            if (Collection.ReadingPosition.RESET.equals(collection.getReadingPosition()) || _collectionElement.getCollection() == null)
            {
                if (!IS_ROTATING)
                {
                    for (final ISignalingPagedChunk chunk : chunks.getChunks())
                    {
                        for (final CollectionElement ce : chunk.getElementsClone())
                        {
                            ce.resetScrollPosition();
                        }
                    }
                }
                else
                {
                    IS_ROTATING = false;
                }
                // A non-top-level collection opening to the content view drops the saved name
                // unless opened directly, so the search below finds nothing and the leading
                // chunk's first element is used.
                if (!collectionElement.isTopLevelCollection() && collection != null && collection.getOpenTo() == OpenTo.CONTENT_VIEW)
                {
                    if (!isDirectOpenTo)
                    {
                        initialVisibleElementName = null;
                    }
                }
            }
        }

        ISignalingPagedChunk initialChunk = null;
        List<CollectionElement> initialViewableElements = null;
        int initialVisibleElementPosition = 0;
        // Chunks are searched in list order and the first viewable element with a matching name
        // wins; a name at index 4 of the second chunk gives that chunk, a copy of its viewable
        // list and position 4.
        if (initialVisibleElementName != null)
        {
            for (final ISignalingPagedChunk chunk : chunks.getChunks())
            {
                final ArrayList<CollectionElement> viewableElements = new ArrayList<>(chunk.getViewableElements());
                for (int x = 0; x < viewableElements.size(); x++)
                {
                    if (initialVisibleElementName.equals(viewableElements.get(x).getContentElement().getName()))
                    {
                        initialVisibleElementPosition = x;
                        initialChunk = chunk;
                        initialViewableElements = viewableElements;
                        break;
                    }
                }
                if (initialChunk != null)
                {
                    break;
                }
            }
        }
        // Fallback when no name was given or nothing matched: index 0 of the leading chunk, named
        // after its first element; if that chunk has no viewable elements the earlier name,
        // possibly null, is kept.
        if (initialChunk == null)
        {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Setting scroll position to beginning for content name %s and collection %s",
                    initialVisibleElementName,
                    collection.getId());

            initialChunk = collection.getLeadingChunk();
            initialViewableElements = new ArrayList<>(initialChunk.getViewableElements());
            initialVisibleElementPosition = 0;

            if (initialChunk.currentViewableSize() > 0)
            {
                initialVisibleElementName = initialChunk.getViewableElement(initialVisibleElementPosition).getContentElement().getName();
            }
        }

        // onDestroy removes this subscription from whatever chunk the position holds at that time.
        initialChunk.getElementsAddedSignal().add(_elementsAddedHandler);
        _scrollPosition = new CollectionScrollPosition(
                initialVisibleElementPosition,
                initialVisibleElementPosition,
                initialVisibleElementPosition,
                initialVisibleElementName,
                initialChunk,
                initialViewableElements
                );

        //If the chunk now has more viewable elements than the snapshot, re-anchor the position on the focus element.
        if (initialChunk.getViewableElements().size() > initialViewableElements.size())
        {
            // Re-anchoring finds the focus name in a fresh copy and keeps the one-element window;
            // with no name it falls back to index 0 and a null name.
            _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(_scrollPosition, initialChunk,
                    new ArrayList<>(initialChunk.getViewableElements()));
        }

        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            // Pinning managers take positions from the element and never write them back.
            _collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
        }
        else
        {
            // The initial position goes to the element without forced dispatch, then the element
            // is persisted in the background.
            _collectionElement.setScrollPosition(_scrollPosition,
                    new ScrollDescriptor(CollectionScrollPositionManager.this, false), false);
            collectionElement.backgroundPersist();
        }
    }

    /**
     * Without forceSetToNewScrollPosition, a position built on a different viewable list object
     * than the current one is first re-anchored by focus name onto the current chunk and list. The
     * position is stored when it differs from the old one or is forced, but the element and
     * listeners hear of it only when equalsIntervalIndexWindow reports a difference or a force
     * flag is set, so a changed position passing that check is stored silently.
     */
    public void setScrollPosition(CollectionScrollPosition newPosition, final ScrollDescriptor descriptor, final boolean forceSignalDispatch,
            boolean forceSetToNewScrollPosition)
    {
        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }
        boolean dispatchChangeAcrossChunk = false;
        CollectionScrollPosition oldPosition;
        synchronized (CollectionScrollPositionManager.this)
        {
            oldPosition = _scrollPosition;
            if (!forceSetToNewScrollPosition)
            {
                // Identity, not equals: a position made before an elements-added update carries
                // the older list object and is re-anchored even if both lists hold the same
                // elements.
                if (oldPosition.getViewableElements() != newPosition.getViewableElements())
                {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Attempted to set a scroll position using an old set of viewable elements.");
                    newPosition = getUpdatedScrollPositionWithFocusEntityName(newPosition,
                            oldPosition.getChunk(),
                            oldPosition.getViewableElements());
                }
            }
            if (!oldPosition.equals(newPosition) || forceSetToNewScrollPosition)
            {
                if (!oldPosition.equalsIntervalIndexWindow(newPosition))
                {
                    dispatchChangeAcrossChunk = true;
                }
                _scrollPosition = newPosition;
            }
        }

        if (dispatchChangeAcrossChunk || forceSignalDispatch || forceSetToNewScrollPosition)
        {
            _collectionElement.setScrollPosition(newPosition, null, forceSignalDispatch);
            _scrollChangedSignal.dispatch(new PropertyChange<>(CollectionScrollPositionManager.this, "scrollPosition",
                    oldPosition, _scrollPosition, descriptor));
        }
    }

    /**
     * Synchronized so a read waits for any swap in progress and sees the latest stored position.
     */
    public synchronized CollectionScrollPosition getScrollPosition()
    {
        return _scrollPosition;
    }

    /**
     * Turns the name's index in the current viewable list into a one-element window on the same
     * chunk and list. An unknown name logs a warning and returns with no change and no signal.
     */
    void setScrollPosition(final String entityName, final ScrollDescriptor descriptor)
    {
        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }
        CollectionScrollPosition oldPosition;
        CollectionScrollPosition newPosition;
        synchronized (CollectionScrollPositionManager.this)
        {
            oldPosition = _scrollPosition;
            final int elementIndex = oldPosition.getViewablePosition(entityName);
            if (elementIndex == -1)
            {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s", entityName);
                return;
            }
            _scrollPosition = new CollectionScrollPosition(
                    elementIndex,
                    elementIndex,
                    elementIndex,
                    entityName,
                    oldPosition.getChunk(),
                    oldPosition.getViewableElements());

            newPosition = _scrollPosition;
        }
        // Always true here because a new position object was just built, so re-selecting the
        // current focus still writes to the element and dispatches.
        if (oldPosition != newPosition)
        {
            _collectionElement.setScrollPosition(newPosition, null, false);
            _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this,
                    "scrollPosition", oldPosition, newPosition, descriptor));
        }
    }

    /**
     * Named elements go through the name setter, which does not use forceSignalDispatch; nameless
     * elements get a one-element window at element.getIndex() on the current chunk and list,
     * passed on without force-set.
     */
    public void setScrollPosition(final CollectionElement element, final ScrollDescriptor descriptor, final boolean forceSignalDispatch)
    {
        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }
        final String entityName = element.getContentElement().getName();
        if (entityName != null)
        {
            setScrollPosition(entityName, descriptor);
        }
        else
        {
            final int index = element.getIndex();
            final CollectionScrollPosition position;
            synchronized (CollectionScrollPositionManager.this)
            {
                final CollectionScrollPosition oldPosition = _scrollPosition;
                position = new CollectionScrollPosition(
                        index,
                        index,
                        index,
                        null,
                        oldPosition.getChunk(),
                        oldPosition.getViewableElements());
            }
            setScrollPosition(position, descriptor, forceSignalDispatch, false);
        }
    }

    public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal()
    {
        return _scrollChangedSignal;
    }

    /**
     * Finds the old focus name in the given list and keeps the focus-to-left and right-to-focus
     * distances; a null or missing name gives 0,0,0 with a null name. Left 2, focus 4, right 7
     * with the name now at index 10 gives left 8, focus 10, right 13; indices are not clamped, so
     * the name at index 1 gives left -1.
     */
    protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(
            final CollectionScrollPosition previousPosition, final ISignalingPagedChunk newChunk, final List<CollectionElement> newViewableElements)
    {
        final String contentElementName = previousPosition.getFocusEntityName();
        CollectionScrollPosition position = null;

        if (contentElementName == null)
        {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Previous scroll position did not contain a content element id. Resetting scroll position.");
            position = new CollectionScrollPosition(0, 0, 0,
                    null, newChunk, newViewableElements);
        }
        else
        {
            final int focusIndex = getViewablePosition(contentElementName, newViewableElements);
            // getViewablePosition returns either -1 or an index below the list size, so this
            // branch is the not-found case.
            if (focusIndex < 0 || focusIndex >= newViewableElements.size())
            {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Viewable position is outside the bounds of the chunk. Resetting scroll position.");
                position = new CollectionScrollPosition(0, 0, 0,
                        null, newChunk, newViewableElements);
            }
            else
            {
                final int leftDelta = previousPosition.getFocusIndex() - previousPosition.getLeftIndex();
                final int rightDelta = previousPosition.getRightIndex() - previousPosition.getFocusIndex();
                position = new CollectionScrollPosition(
                        focusIndex - leftDelta, focusIndex + rightDelta, focusIndex,
                        previousPosition.getFocusEntityName(),
                        newChunk,
                        newViewableElements);
            }
        }
        return position;
    }

    /**
     * Linear scan returning the first matching index or -1. entityName must be non-null, while
     * element names may be null since equals is called on entityName.
     */
    protected int getViewablePosition(final String entityName, final List<CollectionElement> viewableElements)
    {
        int pos = 0;
        for (final CollectionElement element : viewableElements)
        {
            if (entityName.equals(element.getContentElement().getName()))
            {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    //elements added handler
    private final Handler<ChunkElementsAddedData> _elementsAddedHandler = new Handler<ChunkElementsAddedData>()
    {
        // Field initializers run before the constructor body, so this handler exists when the
        // constructor subscribes it. Each dispatch re-anchors the position by focus name on the
        // event's chunk and a fresh copy of its viewable list, then publishes even if nothing
        // moved.
        @Override
        public void onDispatch(final ChunkElementsAddedData elementsAddedData)
        {
            final CollectionScrollPosition oldPosition;
            final CollectionScrollPosition newPosition;
            synchronized (CollectionScrollPositionManager.this)
            {
                oldPosition = _scrollPosition;
                _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(oldPosition,
                        elementsAddedData.chunk, new ArrayList<>(elementsAddedData.chunk.getViewableElements()));
                newPosition = _scrollPosition;
            }
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Elements added to the chunk. Updating scroll position from %s <<< TO >>> %s.",
                    oldPosition, newPosition);
            _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this,
                    "scrollPosition", oldPosition, newPosition, new ScrollDescriptor(CollectionScrollPositionManager.this, false)));
        }
    };

    /**
     * Removes the merge handler from the chunk list of the element's content element, which must
     * be a Collection, the elements-added handler from the current position's chunk, and the
     * pinning handler from the element. Synchronized so a merge cannot move the subscription
     * between reading the chunk and removing from it.
     */
    public synchronized void onDestroy()
    {
        ((Collection) _collectionElement.getContentElement()).getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);
        _scrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
        _collectionElement.getChangedSignal().remove(_scrollPositionChangeHandler);
    }
}
