/*
 * Extends the shared content lifecycle with two overlay tasks: registering the overlay with a
 * binding action service while it is in range, and starting it automatically once it is in view,
 * focused and unblocked. onInView, onFocus and removeVisibilityBlocker try to auto-start. Moving
 * to near or far, a manual start, or the fragment stopping outside a configuration change cancels
 * a pending start. A DelayedStarter runnable does the waiting and the final checks, and autoStart
 * schedules a new one only while the field is empty. onAutoStart is the hook that runs when a
 * starter fires.
 */
package com.taldarix.applab.content.overlays;

import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.controller.WindowLocation;
import com.taldarix.applab.content.LoadPriority;
import com.taldarix.applab.content.delegates.ContentLifecycleDelegate;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.content.overlays.binding.OverlayBindingActionService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {
    /**
     * Non-null while a start is pending and also after one has run. A starter that already fired
     * stays here, which blocks another auto-start until resetAutoStart clears it on unfocus.
     */
    private DelayedStarter _starter;
    private OverlayBindingActionService _bindingService;
    private boolean _autoStart;
    private int _autoStartDelay;
    private Executor _executor;
    private final CollectionContext _context;
    private final Signal.Handler<Void> _fragmentStoppedHandler;

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService,
                                    boolean shouldAutoStart, int autoStartDelay, CollectionContext context,
                                    Executor executor, SignalFactory signalFactory) {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
        _bindingService = bindingService;
        _autoStart = shouldAutoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;
        _context = context;

        // A stop listener is attached only when a collection context is given. The handler is kept
        // in a final field so onExitFar can remove that same object.
        if (_context != null) {
            _fragmentStoppedHandler = new Signal.Handler<Void>() {
                @Override
                public void onDispatch(Void data) {
                    // If the fragment is stopping due to a
                    // configuration change, ignore it.
                    // (This happens if the device is rotated.)
                    if (!_context.getActivity().isChangingConfigurations()) {

                        cancelAutoStart();
                    }
                }
            };
            _context.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
        }
        else {
            _fragmentStoppedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView content, boolean shouldAutoStart, int autoStartDelay,
                                    CollectionContext context, Executor executor, SignalFactory signalFactory) {
        this(content, null, shouldAutoStart, autoStartDelay, context, executor, signalFactory);
    }

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService,
                                    SignalFactory signalFactory) {
        // No context, no executor and auto-start off, so no stop listener is registered and
        // autoStart never schedules anything.
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    @Override
    public void onInView() {
        // Auto-start runs after the base call, so canAutoStart sees the state that call leaves.
        registerWithBindingService();
        super.onInView();
        autoStart();
    }

    /**
     * Empty hook, called when a DelayedStarter fires. When an executor is used, it runs on the
     * executor's thread rather than the caller's.
     */
    public void onAutoStart() {
    }

    public void manuallyStart() {
        // Accepted only in view, where it cancels any pending auto-start so the overlay is not
        // started a second time. Outside IN_VIEW it only logs an error.
        if(_state != IContentLifecycle.LifecycleState.IN_VIEW) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
        } else {
            cancelAutoStart();
        }
    }
    
    @Override
    public void onNear(int subPriority, WindowLocation location) {
        // Registration is repeated on every move to near or far. Moving out of view this way also
        // cancels a pending start.
        registerWithBindingService();
        super.onNear(subPriority, location);
        cancelAutoStart();
    }
    
    @Override
    public void onFar(int subPriority, WindowLocation location) {
        registerWithBindingService();
        super.onFar(subPriority, location);
        cancelAutoStart();
    }
    
    @Override
    public void onExitFar() {
        // On leaving far range, the overlay is unregistered and the stop listener is removed,
        // undoing the constructor's registration.
        super.onExitFar();
        cancelAutoStart();
        unregisterWithBindingService();

        if (_context != null) {

            _context.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
        }
    }
    
    @Override
    public void onFocus() {
        super.onFocus();
        autoStart();
    }
    
    @Override
    public void onUnfocus() {
        super.onUnfocus();
        // Unfocusing uses reset rather than cancel, so even a starter that already ran is dropped,
        // and the overlay can auto-start again on the next focus.
        resetAutoStart();
    }
    
    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        boolean setVisible = super.removeVisibilityBlocker(blocker);
        // Removing a blocker may clear the last condition auto-start was waiting on, so it tries
        // again. autoStart's own checks stop anything from happening while blockers remain.
        autoStart();
        return setVisible;
    }

    protected boolean canAutoStart() {
        return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty();
    }

    private void autoStart() {
        if (_autoStart && _starter == null && canAutoStart()) {

            // With no delay, the starter runs on the executor if there is one, otherwise
            // synchronously here. A positive delay always goes to the executor, because the
            // starter blocks its thread while it waits.
            if (_autoStartDelay <= 0) {
                _starter = new DelayedStarter(0);
                
                if(_executor != null) {
                    _executor.execute(_starter);
                } else {
                    _starter.run();
                }
            } else {
                _starter = new DelayedStarter(_autoStartDelay);
                _executor.execute(_starter);
            }
        }
    }
    
    protected void resetAutoStart(){
        if (_starter != null) {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart() {

        // cancel marks the starter as canceled either way, but the field is cleared only if the
        // starter had not yet started. For example, a starter whose onAutoStart already ran stays
        // set, so autoStart will not fire again until resetAutoStart.
        if (_starter != null && _starter.cancel()) {
            
            _starter = null;
        }
    }
    
    private void registerWithBindingService() {
        if (_bindingService != null) {
            
            // The cast requires the content's dynamic content to be an Article. The unregister
            // path below reads it the same way.
            Article article = (Article)((IOverlayView)_content).getContentContext().getDynamicContent();
            Overlay overlay = ((IOverlayView)_content).getData();
            
            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }
    
    private void unregisterWithBindingService() {
        if (_bindingService != null) {
            
            Article article = (Article)((IOverlayView)_content).getContentContext().getDynamicContent();
            Overlay overlay = ((IOverlayView)_content).getData();
            
            _bindingService.unregisterOverlay(article, overlay);
        }
    }
    
    /**
     * run and cancel share this instance's monitor. wait releases it, so cancel can enter during
     * the delay, and its notifyAll wakes run early, which then sees _canceled and does nothing.
     */
    private class DelayedStarter implements Runnable {
        private boolean _canceled = false, _hasStarted = false;
        private int _delay;

        public DelayedStarter(int delay) {
            _delay = delay;
        }
        
        @Override
        public synchronized void run() {
            if (_delay > 0) {
                try {
                    wait(_delay);
                } catch (InterruptedException e) {}
            }
            
            // State and focus are checked again after the wait, because either may have changed in
            // the meantime.
            if (!_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused) {
                _hasStarted = true;
                onAutoStart();
            }
        }
        
        public synchronized boolean cancel() {
            _canceled = true;
            notifyAll();
            // True means the cancel came in time and this starter will not call onAutoStart.
            return !_hasStarted;
        }
    }
}
