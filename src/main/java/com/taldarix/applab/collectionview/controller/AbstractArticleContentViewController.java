/*
 * Base class for controllers that show one article of a collection. It keeps a readiness flag that
 * notifies registered handlers only when the flag changes, along with a visibility flag, a
 * fragment-added flag and an element index. Subclasses supply the view, the lifecycle, sizing and
 * memory-estimate behaviour through the abstract methods.
 */
package com.taldarix.applab.collectionview.controller;

import android.os.Bundle;
import android.view.View;

import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractArticleContentViewController
{
    protected final CollectionContext _collectionContext;

    /**
     * Mirrors the handlers registered on the signal, so a handler is added to the signal at most
     * once and removed from it only if it was added here.
     */
    private final Set<Signal.Handler<Boolean>> _readyToDisplayHandlers = new HashSet<>();
    private final SignalFactory.SignalImpl<Boolean> _readyToDisplaySignal;
    /**
     * Atomic, so that compare-and-set lets only one caller per false/true transition dispatch the
     * signal.
     */
    private final AtomicBoolean _isReadyToDisplay = new AtomicBoolean(false);

    /**
     * Stays -1 until setMaxDimensions supplies an index.
     */
    private int _viewableElementIndex = -1;
    protected boolean _visibleToUser = false;
    protected boolean _isFragmentAdded = true;

    /**
     * @param collectionContext the collection context
     * @param signalFactory a signal factory
     */
    public AbstractArticleContentViewController(CollectionContext collectionContext, SignalFactory signalFactory)
    {
        _collectionContext = collectionContext;
        _readyToDisplaySignal = signalFactory.createSignal();
    }

    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex)
    {
        _viewableElementIndex = viewableElementIndex;
    }

    abstract View getView();

    abstract void onLifecycleUpdateStarting();

    abstract void updateWindowSize(WindowSize size);

    abstract boolean addMemoryEstimate(WindowLocation location);

    abstract void unloadController();

    public abstract void setContentScaleToDefault();

    public void setFragmentAdded(boolean isFragmentAdded)
    {
        _isFragmentAdded = isFragmentAdded;
    }

    public void addReadyToDisplayHandler(Signal.Handler<Boolean> handler)
    {
        if(_readyToDisplayHandlers.add(handler))
            _readyToDisplaySignal.add(handler);
    }

    public void removeReadyToDisplayHandler(Signal.Handler<Boolean> handler)
    {
        if(_readyToDisplayHandlers.remove(handler))
            _readyToDisplaySignal.remove(handler);
    }

    public boolean isReadyToDisplay()
    {
        return _isReadyToDisplay.get();
    }

    protected void setReadyToDisplay(boolean ready)
    {
        // The compare-and-set succeeds only when the flag currently holds the opposite value. For
        // example, going from false to true dispatches true, while a second call with true finds
        // the flag already true, fails, and dispatches nothing.
        if (_isReadyToDisplay.compareAndSet(!ready, ready))
        {
            _readyToDisplaySignal.dispatch(ready);
        }
    }

    abstract void setDistanceFromFocusArticle(int distance, boolean isFocusArticle);

    abstract void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState);

    abstract void setImmediateVisibility(boolean visibility);

    /**
     * Returning null means there is no state to save; subclasses that keep state override this
     * method and onRestoreInstanceState together.
     */
    public Bundle onSaveInstanceState()
    {
        return null;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }
}
