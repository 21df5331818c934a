/*
 * Keeps the current playback under the object's lock and calls pausePlayback on the displaced one
 * only after leaving the lock.
 */
package com.taldarix.applab.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lets one audio or video play at a time: what starts pauses what was playing.
 */
@Singleton
public class MediaPlaybackManager
{
	public interface Playback
	{
		void pausePlayback();
	}

	private Playback _current = null;

	@Inject
	public MediaPlaybackManager()
	{
	}

	public void onPlaybackStarted(Playback playback)
	{
		Playback previous;
		synchronized (this)
		{
			previous = _current;
			_current = playback;
		}
		// Restarting the playback that is already current does not pause it.
		if (previous != null && previous != playback)
		{
			previous.pausePlayback();
		}
	}

	public synchronized void onPlaybackStopped(Playback playback)
	{
		// A stop from a playback that was already displaced leaves the newer one current.
		if (_current == playback)
		{
			_current = null;
		}
	}

	/**
	 * Pauses what plays, e.g. when the screen goes.
	 */
	public void pauseAll()
	{
		Playback current;
		synchronized (this)
		{
			current = _current;
			_current = null;
		}
		if (current != null)
		{
			current.pausePlayback();
		}
	}
}
