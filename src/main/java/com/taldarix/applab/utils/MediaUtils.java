/*
 * Creates MediaPlayer instances with their data source set, behind an injectable singleton; the
 * caller prepares, starts and releases each player.
 */
package com.taldarix.applab.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the players of audio and video overlays.
 */
@Singleton
public class MediaUtils
{
	@Inject
	public MediaUtils()
	{
	}

	/**
	 * @return a player of the media, not yet prepared
	 */
	public MediaPlayer createMediaPlayer(Context context, Uri uri) throws IOException
	{
		MediaPlayer player = new MediaPlayer();
		// Throws IOException when the source cannot be set, and the player is not released then.
		player.setDataSource(context, uri);
		return player;
	}
}
