/*
 * Turns an image asset into a ref-counted bitmap through the BitmapFactory. Its only changing
 * state is the scale, which is volatile so render sees the latest value set by setScalingFactor.
 */
package com.taldarix.applab.content;

import com.taldarix.applab.articlemodel.Asset;
import com.taldarix.applab.image.BitmapFactory;
import com.taldarix.applab.image.RefCountedBitmap;
import com.taldarix.applab.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

/**
 * Decodes an image file at the resolution it is shown at: its laid-out size times the scaling.
 */
public class RasterRenderer extends AbstractRenderer
{
	private final Asset _asset;
	private final BitmapFactory _bitmapFactory;
	private volatile float _scale = 1f;

	public RasterRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler, Asset asset, BitmapFactory bitmapFactory)
	{
		super(taskScheduler);
		_asset = asset;
		_bitmapFactory = bitmapFactory;
	}

	@Override
	public void setScalingFactor(float anchorScalingFactor, float scalingFactor)
	{
		// The product of both factors; for example, anchor 2 and zoom 1.5 decode at 3 times the
		// laid-out size.
		_scale = anchorScalingFactor * scalingFactor;
	}

	@Override
	public RefCountedBitmap render() throws InterruptedException, ExecutionException
	{
		// Without a laid-out size the file is decoded whole.
		int width = _asset.size == null ? 0 : Math.round(_asset.size.width * _scale);
		int height = _asset.size == null ? 0 : Math.round(_asset.size.height * _scale);
		try
		{
			// For example, a 400x300 laid-out size at scale 1.5 asks for 600x450.
			return _bitmapFactory.decodeFile(_asset.getFile(), width, height);
		}
		catch (FileNotFoundException e)
		{
			// Wrapped because render declares only ExecutionException and InterruptedException.
			throw new ExecutionException(e);
		}
	}
}
