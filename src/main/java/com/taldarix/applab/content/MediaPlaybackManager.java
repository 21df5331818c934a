package com.taldarix.applab.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Plays the audio and video of content, one at a time. It comes with the articles; the
 * collection view controller is handed it already.
 */
@Singleton
public class MediaPlaybackManager
{
	@Inject
	public MediaPlaybackManager()
	{
	}
}
