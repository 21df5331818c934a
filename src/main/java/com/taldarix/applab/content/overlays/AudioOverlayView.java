/*
 * Plays an overlay's audio through a MediaPlayer that follows its lifecycle delegate. Each state
 * change pauses the audio when it leaves the view, releases the player at NOT_LOADED, and
 * otherwise prepares it on the background executor. Preparation comes back to the UI thread in
 * onPrepared, which keeps the player only if the content is still loaded and then plays if a play
 * was waiting. Taps and auto-start both call play, which waits for preparation when there is no
 * player yet. Starting and stopping are reported to the playback manager and the tracker, and they
 * toggle the button icon and an ongoing notification keyed by the overlay id.
 */
package com.taldarix.applab.content.overlays;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.analytics.OverlayTracker;
import com.taldarix.applab.articlemodel.AudioOverlay;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.MediaPlaybackManager;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.image.BitmapFactory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.BitmapUtils;
import com.taldarix.applab.utils.MediaUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * A play and pause button for an audio overlay. The audio is prepared while near or in view and
 * released once out of reach; it pauses when it leaves the view. While it plays, a notification
 * names the article. With auto-start it plays when it comes into view; one video or audio plays at
 * a time.
 */
public class AudioOverlayView extends ImageButton implements IOverlayView, MediaPlaybackManager.Playback
{
	static final String NOTIFICATION_CHANNEL = "audio";

	/**
	 * Filled by the application graph injection in the constructor; here it only builds the
	 * notification.
	 */
	@Inject OverlayFactory _overlayFactory;

	private final DynamicContentContext _contentContext;
	private final AudioOverlay _data;
	private final BackgroundExecutor _executor;
	private final ThreadUtils _threadUtils;
	private final MediaUtils _mediaUtils;
	private final MediaPlaybackManager _mediaManager;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final OverlayTracker _tracker;
	/** Set on the UI thread once prepared. */
	private MediaPlayer _player = null;
	/**
	 * Stops a second background prepare from starting while one is already running.
	 */
	private boolean _isPreparing = false;
	/**
	 * Holds a play asked for before the player existed; it is cleared when the content leaves the
	 * view, so a late preparation does not start sound off screen.
	 */
	private boolean _playWhenPrepared = false;

	public AudioOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, AudioOverlay data,
			BackgroundExecutor executor, ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaManager,
			BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory)
	{
		super(collectionContext.getActivity());
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		_data = data;
		_executor = executor;
		_threadUtils = threadUtils;
		_mediaUtils = mediaUtils;
		_mediaManager = mediaManager;
		_tracker = new OverlayTracker(data, (Article) contentContext.getDynamicContent(), contentContext.getCollectionElement());
		setImageResource(android.R.drawable.ic_media_play);
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), data.autoStart,
				data.autoStartDelay, collectionContext, executor, signalFactory)
		{
			@Override
			public void onAutoStart()
			{
				// Moves the start to the UI thread, where the player fields are read and written.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						_tracker.trackStart(true);
						play();
					}
				});
			}
		};
		_lifecycleDelegate.getStateChangedSignal().add(new Signal.Handler<IContentLifecycle.LifecycleState>()
		{
			@Override
			public void onDispatch(IContentLifecycle.LifecycleState state)
			{
				onStateChanged(state);
			}
		});
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A tap on playing audio pauses it; otherwise it starts only while in view, so a
				// tap on a near or far button does nothing.
				if (_player != null && _player.isPlaying())
				{
					pausePlayback();
				}
				else if (_lifecycleDelegate.getState() == IContentLifecycle.LifecycleState.IN_VIEW)
				{
					_lifecycleDelegate.manuallyStart();
					_tracker.trackStart(false);
					play();
				}
			}
		});
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public Overlay getData()
	{
		return _data;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	private void onStateChanged(IContentLifecycle.LifecycleState state)
	{
		// Any state other than IN_VIEW drops a waiting play and pauses, so the audio stops as soon
		// as it leaves the view.
		if (state != IContentLifecycle.LifecycleState.IN_VIEW)
		{
			_playWhenPrepared = false;
			pausePlayback();
		}
		if (state == IContentLifecycle.LifecycleState.NOT_LOADED)
		{
			if (_player != null)
			{
				// Nulling the field lets a later return to NEAR prepare a fresh player.
				_player.release();
				_player = null;
			}
		}
		else
		{
			prepare();
		}
	}

	private void prepare()
	{
		// Does nothing when a player exists, a preparation is running or there is no uri; with no
		// uri a waiting play never starts.
		if (_player != null || _isPreparing || _data.uri == null)
		{
			return;
		}
		_isPreparing = true;
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				MediaPlayer player = null;
				try
				{
					// The blocking prepare runs on the executor thread, off the UI thread.
					player = _mediaUtils.createMediaPlayer(getContext(), _data.uri);
					player.prepare();
				}
				catch (Exception e)
				{
					DpsLog.e(DpsLogCategory.OVERLAYS, e, "Unable to prepare the audio of %s", _data.id);
					// A player that was created but failed to prepare is released and passed on as
					// null, which onPrepared treats as no audio.
					if (player != null)
					{
						player.release();
						player = null;
					}
				}
				final MediaPlayer prepared = player;
				// The result, even null, always goes back to the UI thread, so _isPreparing is
				// cleared there.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onPrepared(prepared);
					}
				});
			}
		});
	}

	private void onPrepared(MediaPlayer player)
	{
		_isPreparing = false;
		if (player == null)
		{
			return;
		}
		// The content may have gone out of reach while preparing, so the new player is released
		// instead of kept.
		if (_lifecycleDelegate.getState() == IContentLifecycle.LifecycleState.NOT_LOADED)
		{
			player.release();
			return;
		}
		_player = player;
		_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer player)
			{
				// Reaching the end counts as a stop: the icon goes back to play, the notification
				// is cancelled and the manager is told.
				stopped();
			}
		});
		if (_playWhenPrepared)
		{
			_playWhenPrepared = false;
			play();
		}
	}

	private void play()
	{
		if (_player == null)
		{
			_playWhenPrepared = true;
			prepare();
			return;
		}
		_mediaManager.onPlaybackStarted(this);
		_player.start();
		setImageResource(android.R.drawable.ic_media_pause);
		showNotification();
	}

	@Override
	public void pausePlayback()
	{
		// Pausing a player that is not playing does nothing, so stopped and its tracking run once
		// per play.
		if (_player != null && _player.isPlaying())
		{
			_player.pause();
			stopped();
		}
	}

	private void stopped()
	{
		_tracker.trackStop();
		_mediaManager.onPlaybackStopped(this);
		setImageResource(android.R.drawable.ic_media_play);
		// Cancelled by the same id and layout pair it was posted with, so each overlay has its own
		// notification.
		notificationManager().cancel(_data.id, R.layout.view_audio_notification);
	}

	/**
	 * Tells, while the audio plays, what plays: the article's title.
	 */
	private void showNotification()
	{
		NotificationManager manager = notificationManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// From Android O a notification needs a channel; creating a channel with an id that
			// already exists does not add a second one, so this runs on every play.
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getContext().getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
		RemoteViews content = _overlayFactory.getViewForAudioNotification();
		content.setTextViewText(R.id.audio_notification_title, _contentContext.getDynamicContent().getTitle());
		content.setImageViewResource(R.id.audio_notification_play_pause, android.R.drawable.ic_media_pause);
		// Ongoing, so the user cannot swipe it away while the audio plays; the overlay id together
		// with the layout id keys it.
		manager.notify(_data.id, R.layout.view_audio_notification, _overlayFactory.getBuilderForAudioNotification(getContext())
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setChannelId(NOTIFICATION_CHANNEL)
				.setContent(content)
				.setOngoing(true)
				.build());
	}

	private NotificationManager notificationManager()
	{
		return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
