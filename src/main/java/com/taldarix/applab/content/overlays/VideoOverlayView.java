/*
 * Drives a VideoView, plus the play/pause button and seek bar inflated with it, from the overlay's
 * lifecycle. Entering IN_VIEW opens the video at the model's position and plays on if the model
 * says it was playing. Any other state closes the video after saving its position and playing flag
 * into the view model. Playback start and stop are reported to the media manager, and
 * pausePlayback is also this view's Playback method for that manager. While playing, a runnable
 * refreshes the seek bar; every playback step is skipped unless the video is open.
 */
package com.taldarix.applab.content.overlays;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.analytics.OverlayTracker;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.VideoOverlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.model.VideoOverlayViewModel;
import com.taldarix.applab.content.MediaPlaybackManager;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * Plays a video overlay with its controls: play and pause, and a seek bar. The video is opened
 * while in view; where it is and whether it plays is kept in its view model, so that the next view
 * of it goes on from there. With auto-start it plays when it comes into view; one video or audio
 * plays at a time.
 */
public class VideoOverlayView extends FrameLayout implements IOverlayView, MediaPlaybackManager.Playback
{
	/**
	 * Milliseconds between seek-bar refreshes, as given to postDelayed.
	 */
	static final int PROGRESS_INTERVAL = 500;

	@Inject ViewFactory _viewFactory;
	@Inject MediaPlaybackManager _mediaManager;

	private final DynamicContentContext _contentContext;
	private final VideoOverlayViewModel _viewModel;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final OverlayTracker _tracker;
	private final VideoView _videoView;
	private final ImageButton _playPauseButton;
	private final SeekBar _seekBar;
	/**
	 * True between open and close; play, pause and seeking all do nothing while it is false.
	 */
	private boolean _isOpen = false;

	private final Runnable _showProgress = new Runnable()
	{
		@Override
		public void run()
		{
			// The loop ends by itself once the video stops playing; each tick sets the bar's max
			// to the duration, in the same milliseconds as the position.
			if (_videoView.isPlaying())
			{
				_seekBar.setMax(_videoView.getDuration());
				_seekBar.setProgress(_videoView.getCurrentPosition());
				postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public VideoOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, VideoOverlayViewModel viewModel,
			SignalFactory signalFactory)
	{
		super(collectionContext.getActivity());
		// Injection comes first, because _viewFactory and _mediaManager are used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		_viewModel = viewModel;
		_viewFactory.inflateVideoOverlayView(collectionContext.getActivity(), this);
		_viewFactory.inflateVideoControls(collectionContext.getActivity(), this);
		// These ids come from the two layouts inflated above, so the inflation must run first.
		_videoView = (VideoView) findViewById(R.id.video_view);
		_playPauseButton = (ImageButton) findViewById(R.id.video_play_pause);
		_seekBar = (SeekBar) findViewById(R.id.video_seek_bar);

		VideoOverlay data = viewModel.getData();
		_tracker = new OverlayTracker(data, (Article) contentContext.getDynamicContent(), contentContext.getCollectionElement());
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), data.autoStart,
				data.autoStartDelay, collectionContext, AsyncTask.THREAD_POOL_EXECUTOR, signalFactory)
		{
			@Override
			public void onAutoStart()
			{
				// Posted so that play and its view updates run on the UI thread; play does nothing
				// if the video was closed in the meantime.
				post(new Runnable()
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
				// Every state other than IN_VIEW closes the video, so it holds its source only
				// while in view.
				if (state == IContentLifecycle.LifecycleState.IN_VIEW)
				{
					open();
				}
				else
				{
					close();
				}
			}
		});

		_playPauseButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A tap that is not a pause does nothing outside IN_VIEW. A manual start is
				// reported to the delegate and tracked with false, where auto-start passes true.
				if (_videoView.isPlaying())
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
		_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags on an open video seek; the periodic refresh sets progress with
				// fromUser false, so it never seeks. The position is saved at once so that a close
				// keeps it.
				if (fromUser && _isOpen)
				{
					_videoView.seekTo(progress);
					_viewModel.setPlaybackPosition(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer player)
			{
				_tracker.trackStop();
				// At the end the position goes back to 0, so the next open starts from the
				// beginning.
				_viewModel.setPlaybackPosition(0);
				_viewModel.setPlaying(false);
				_mediaManager.onPlaybackStopped(VideoOverlayView.this);
				_playPauseButton.setImageResource(android.R.drawable.ic_media_play);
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
		return _viewModel.getData();
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	/**
	 * Opens the video where its model says, playing on if it played when its last view went.
	 */
	private void open()
	{
		// Opens at most once until close; with no URI it never opens, and play, pause and seeking
		// then have no effect.
		if (!_isOpen && _viewModel.getData().uri != null)
		{
			_isOpen = true;
			_videoView.setVideoURI(_viewModel.getData().uri);
			// For example, a video closed while playing at 12000 ms leaves 12000 and playing in
			// the model, so reopening seeks to 12000 and plays on.
			_videoView.seekTo(_viewModel.getPlaybackPosition());
			if (_viewModel.isPlaying())
			{
				play();
			}
		}
	}

	private void close()
	{
		if (_isOpen)
		{
			// Read before pausePlayback, which clears the model's playing flag; setting it back
			// afterwards is what lets the next open resume.
			boolean wasPlaying = _videoView.isPlaying();
			pausePlayback();
			_viewModel.setPlaying(wasPlaying);
			_videoView.stopPlayback();
			_isOpen = false;
		}
	}

	private void play()
	{
		if (_isOpen)
		{
			// The manager is told before the video starts, in line with one video or audio playing
			// at a time.
			_mediaManager.onPlaybackStarted(this);
			_videoView.start();
			_viewModel.setPlaying(true);
			_playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
			post(_showProgress);
		}
	}

	@Override
	public void pausePlayback()
	{
		if (_isOpen)
		{
			// A stop is tracked only if the model says the video was playing, so pausing a paused
			// video adds no stop event.
			if (_viewModel.isPlaying())
			{
				_tracker.trackStop();
			}
			_videoView.pause();
			_viewModel.setPlaybackPosition(_videoView.getCurrentPosition());
			_viewModel.setPlaying(false);
			_mediaManager.onPlaybackStopped(this);
			_playPauseButton.setImageResource(android.R.drawable.ic_media_play);
			removeCallbacks(_showProgress);
		}
	}
}
