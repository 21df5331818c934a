package com.taldarix.applab.content;

import android.graphics.Rect;

import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.HorizontalJustification;
import com.taldarix.applab.articlemodel.ScalingBehavior;
import com.taldarix.applab.articlemodel.VerticalJustification;
import com.taldarix.applab.image.RefCountedBitmap;
import com.taldarix.applab.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Abstract base class for asynchronous renderers.  These renderers will eventually try to produce a
 * RefCountedBitmap for graphics rendering at some point.
 *
 */
public abstract class AbstractRenderer {
	/**
	 * Holds at most one pending render task. It is cleared on completion or cancel(), so the next
	 * renderAsync() renders again.
	 */
	private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _taskScheduler;
	private LoadPriority _loadPriority = null;
	private ListenableFutureTask<RefCountedBitmap> _renderTask = null;

	public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler) {
		_taskScheduler = taskScheduler;
	}

	/**
	 * Allows you to listen for the success or failure of this renderer's operation.
	 */
	public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {
		// setLoadPriority() must be called before the first renderAsync().
		if (_loadPriority == null)
		{
			throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
		}

		ListenableFutureTask<RefCountedBitmap> renderTask;

		// Don't allocate more render tasks than we need to.
		if (_renderTask != null)
		{
			// When a task is already pending, the callback passed on this call is attached to it.
			renderTask = _renderTask;
			if( callback != null )
			{
				Futures.addCallback(renderTask, callback);
			}
		}
		else
		{
			// Create a new task to load the image and schedule it with the loader.
			renderTask = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
				@Override
				public RefCountedBitmap call() throws Exception {
					return render();
				}
			});

			// Make sure we have a reference to this task while it is running.
			Futures.addCallback(renderTask, new FutureCallback<RefCountedBitmap>() {
				// Clearing on both outcomes, cancellation included, lets a later renderAsync()
				// start a fresh render instead of returning a finished future.
				@Override
				public void onFailure(Throwable throwable) {
					clearRenderTask();
				}

				@Override
				public void onSuccess(RefCountedBitmap loadedBitmap) {
					clearRenderTask();
				}
			});

			// Hook up the callback if we have one
			if( callback != null )
			{
				Futures.addCallback(renderTask, callback);
			}
			
			// Scheduling before _renderTask is set is harmless: clearRenderTask() needs this
			// object's lock, so a fast completion can only clear it after this method returns.
			_taskScheduler.schedule(renderTask, _loadPriority);

			_renderTask = renderTask;
		}

		return renderTask;
	}

	public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;

	public boolean isViewportScalable() {
		return false;
	}

	/**
	 * A pending task is rescheduled with the new priority rather than recreated. Without a task,
	 * the priority is only stored for the next renderAsync().
	 */
	public synchronized void setLoadPriority(LoadPriority priority) {
		// If the priority didn't change don't do anything.
		if (priority != _loadPriority)
		{
			// If we've already scheduled a task to render reschedule it with the new priority.
			if (_renderTask != null)
			{
				// When rescheduling the future we don't need to create a new task.  We can reuse the existing one in the scheduler
				_taskScheduler.schedule(_renderTask, priority);
			}

			_loadPriority = priority;
		}
	}

	public synchronized void cancel() {
		// Take the image task and cancel it so it won't get returned to us.
		if (_renderTask != null)
		{
			// cancel(true) may interrupt a running render(). The failure callback then clears the
			// field again, which is harmless.
			_renderTask.cancel(true);
		}

		_renderTask = null;
	}

	/**
	 * Resets any cached resources should be reclaimed in the case of memory warnings.
	 * (by default, does nothing)
	 */
	public void unload() {
		// Do nothing by default.
	}

	/**
	 * These setters are no-op defaults; only subclasses that support scaling or layout override
	 * them.
	 */
	public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {}

	public void setViewport(Rect viewport) {}

	public Rect getViewport() { return null; }

	public void setContentDeclaredSize(Dimension contentDeclaredSize) {}
	public void setWindowSize(Dimension windowSize) {}

	public void setScalingBehavior(ScalingBehavior scalingBehavior) {}
	public void setHorizontalJustification(HorizontalJustification horizontalJustification) {}
	public void setVerticalJustification(VerticalJustification verticalJustification) {}

	/**
	 * Clears the load task when the image is done.
	 */
	private synchronized void clearRenderTask() {
		_renderTask = null;
	}
}
