/*
 * Plays a playlist through a single MediaPlayer and reports progress and state to the rest of the
 * app with broadcasts. Callers control it through the LocalBinder or by broadcasting actions that
 * actionReceiver handles. playTrack picks a track, records it in history and calls preparePlayer,
 * which builds a fresh player and prepares it asynchronously. The MediaPlayer callbacks then move
 * the shared state field, which every control method checks before it touches the player. While
 * the state is STARTED or LOADING_MORE, a once-a-second handler loop stores the position and asks
 * listeners to refresh their seekbar, and an optional sleep-timer thread can close playback.
 */
package com.pritanex.tubefree.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritanex.tubefree.model.TrackObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AppSettings;
import unnamed.DimensionUtils;
import unnamed.NotificationController;
import unnamed.PlayerCallback;
import unnamed.TrackManager;

public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, PlayerCallback {
	/**
	 * Tracks the player's lifecycle. END means no player exists, and isActiveState treats PAUSED,
	 * PREPARED, STARTED and LOADING_MORE as the states in which the player may be controlled.
	 */
	public enum PlayerState {
		IDLE, PREPARED, STARTED, PAUSED, STOP, END, ERROR, LOADING_MORE
	};

	public LocalBinder binder = new LocalBinder();
	/**
	 * setPlaylist stores the caller's list reference as given, and getPlaylist hands the same
	 * reference back out.
	 */
	public ArrayList<TrackObject> playlist = new ArrayList<TrackObject>();
	public int currentIndex = 0;
	public MediaPlayer mediaPlayer;
	public PlayerState state = PlayerState.END;
	public TrackManager trackManager;
	public Random random = new Random();
	/**
	 * Progress updates are cancelled before next and back, so a pending tick for the old track is
	 * dropped. Close clears the current track, then releases the player and stops the service.
	 */
	public BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("action.playmp3.tubefree.play.next".equals(action)) {
				cancelProgressUpdatesOf(MusicPlayerService.this);
				MusicPlayerService.this.playNext();
			} else if ("action.playmp3.tubefree.play.back".equals(action)) {
				cancelProgressUpdatesOf(MusicPlayerService.this);
				MusicPlayerService.this.playPrevious();
			} else if ("action.playmp3.tubefree.INTENT_SHOW_MESSAGE".equals(action)) {
				final String show = intent.getStringExtra("show");
				final String name = intent.getStringExtra("name");
				Toast.makeText(getApplicationContext(), show + " " + name,
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("action.playmp3.tubefree.send.pause.play")) {
				MusicPlayerService.this.togglePlayPause();
			} else if (action.equals("action.playmp3.tubefree.INTENT_SLEEP_TIMER_END")) {
				MusicPlayerService.this.cancelSleepTimer();
			} else if (action.equals("action.playmp3.tubefree.INTENT_SLEEP_TIMER_START")) {
				startSleepTimerOf(MusicPlayerService.this);
			} else if (action.equals("action.playmp3.tubefree.send.pause.close")) {
				MusicPlayerService.this.clearCurrentTrack();
				MusicPlayerService.this.stopPlayback();
			}
		}
	};
	public boolean receiverRegistered = false;
	public TrackObject currentTrack = new TrackObject();
	public Handler handler = new Handler();
	/**
	 * Set while the progress loop is running, so startProgressUpdates never posts a second loop.
	 */
	public boolean progressScheduled = false;
	/**
	 * Holds the last known position. The progress loop refreshes it every second, seekTo
	 * overwrites it, and playTrack resets it to 0.
	 */
	public int seekPosition = 0;
	/**
	 * Holds the thread running sleepTimer; cancellation goes through the SleepTimer flag, not this
	 * thread.
	 */
	public Thread sleepThread;
	public SleepTimer sleepTimer;
	public AppSettings settings;
	public NotificationController notificationController;

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public void onBufferingUpdate(final MediaPlayer mediaplayer,
			final int percent) {
		// Only 1 to 100 is forwarded; a report of 0 sends no broadcast.
		if (percent > 0 && percent <= 100) {
			final Intent intent = new Intent("action.playmp3.tubefree.buffer.update");
			intent.putExtra("percent", percent);
			this.sendBroadcast(intent);
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mediaplayer) {
		this.state = PlayerState.STARTED;
		// In repeat mode 1 the same index is prepared again; otherwise playNext applies shuffle or
		// advances, wrapping at the end.
		if (settings.getRepeatMode() == 1)// repeat the current track
			playTrack(currentIndex);
		else
			this.playNext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initializeManagers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag keeps the receiver from being unregistered twice and is cleared so a later
		// initializeManagers would register it again.
		if (receiverRegistered) {
			unregisterReceiver(actionReceiver);
			receiverRegistered = false;
		}
		releasePlayer();
		// An empty playing-track id plus the broadcast tell listeners that nothing is playing now.
		this.settings.setPlayingTrackId("");
		sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CURRENT_TRACK_PLAYING"));
		clearNotification();
	}

	@Override
	public boolean onError(final MediaPlayer mediaplayer, final int what,
			final int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion. ERROR lets togglePlayPause retry the track.
		this.state = PlayerState.ERROR;
		this.stopProgressUpdates();
		if (what == MediaPlayer.MEDIA_ERROR_MALFORMED
				|| what == MediaPlayer.MEDIA_ERROR_IO)
			Toast.makeText(getApplicationContext(),
					"Please check internet connection!", Toast.LENGTH_SHORT)
					.show();
		return true;
	}

	@Override
	public boolean onInfo(final MediaPlayer mediaplayer, final int what,
			final int extra) {
		// Buffering start and end map to LOADING_MORE and STARTED. The state stays active either
		// way, so position queries keep working.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
			this.state = PlayerState.LOADING_MORE;
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			sendBroadcast(new Intent("action.playmp3.tubefree.ready.play"));
			this.state = PlayerState.STARTED;
		}
		return true;
	}

	@Override
	public void onPrepared(final MediaPlayer mediaplayer) {
		// Preparation only broadcasts readiness and may seek; start itself is left to play().
		this.state = PlayerState.PREPARED;
		this.startPlayback();
	}

	@Override
	public void onSeekComplete(final MediaPlayer mediaplayer) {
		// seekTo cancelled the progress loop, so it is restarted here once the seek lands.
		sendBroadcast(new Intent("action.playmp3.tubefree.ready.play"));
		this.state = PlayerState.STARTED;
		this.startProgressUpdates();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// Runs on every start command. The receiver is registered only once because of
		// receiverRegistered, but the managers are rebuilt each time.
		initializeManagers();
		return START_STICKY;
	}

	public void clearCurrentTrack() {
		this.releasePlayer();
		this.settings.setPlayingTrackId("");
		sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CURRENT_TRACK_PLAYING"));
		clearNotification();
	}

	public void clearNotification() {
		if (notificationController != null)
			notificationController.cancelNotification();
	}

	public void cancelSleepTimer() {
		if (this.sleepTimer != null) {
			this.sleepTimer.setCancelled(true);
			this.sleepTimer = null;
		}
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * The player is queried only in these states; otherwise, or with no player, the result is 0.
	 * PREPARED is left out here but accepted by getDuration.
	 */
	public int getCurrentPosition() {
		if (this.mediaPlayer == null)
			return 0;
		if (this.state == PlayerState.PAUSED
				|| this.state == PlayerState.STARTED
				|| this.state == PlayerState.LOADING_MORE)
			return this.mediaPlayer.getCurrentPosition();
		return 0;
	}

	/**
	 * Returns -1 when the duration can't be read yet, so callers can tell an unknown length from a
	 * zero position.
	 */
	public int getDuration() {
		if (this.mediaPlayer == null)
			return -1;
		if (this.state == PlayerState.PAUSED
				|| this.state == PlayerState.PREPARED
				|| this.state == PlayerState.STARTED
				|| this.state == PlayerState.LOADING_MORE)
			return this.mediaPlayer.getDuration();
		return -1;
	}

	public ArrayList<TrackObject> getPlaylist() {
		return this.playlist;
	}

	public PlayerState getState() {
		return this.state;
	}

	/**
	 * start runs on a worker thread under the service lock, and only if the captured player is
	 * still current; releasePlayer holds the same lock, so a release can't overlap it. The state
	 * becomes STARTED at once, before start has actually run.
	 */
	public boolean play() {
		if (this.mediaPlayer == null || !this.isActiveState())
			return false;
		final MediaPlayer player = this.mediaPlayer;
		if (!this.mediaPlayer.isPlaying())
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A player released (or replaced) meanwhile is left alone.
					synchronized (MusicPlayerService.this) {
						if (player == mediaPlayer)
							player.start();
					}
					sendBroadcast(new Intent("action.playmp3.tubefree.reload.control"));
				}
			}).start();
		this.state = PlayerState.STARTED;
		this.startProgressUpdates();
		updateNotification();
		return true;
	}

	public boolean pause() {
		// Updates stop even when pause then returns false, for example in PREPARED or with no
		// player.
		stopProgressUpdates();
		if ((this.state != PlayerState.STARTED && this.state != PlayerState.LOADING_MORE)
				|| this.mediaPlayer == null)
			return false;
		this.state = PlayerState.PAUSED;
		final MediaPlayer player = this.mediaPlayer;
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (MusicPlayerService.this) {
					if (player == mediaPlayer)
						player.pause();
				}
				sendBroadcast(new Intent("action.playmp3.tubefree.reload.control"));
			}
		}).start();
		updateNotification();
		return true;
	}

	/**
	 * Shuffle draws from 0 to size minus 1 and can repeat the same index. The straight case relies
	 * on playTrack to wrap: with 5 tracks at index 4, playTrack(5) equals the size and restarts at
	 * 0.
	 */
	public void playNext() {
		if (this.playlist == null || this.playlist.size() <= 0)
			return;
		if (settings.getRepeatMode() == 1)
			playTrack(currentIndex);
		else if (settings.isShuffleEnabled()) {
			currentIndex = random.nextInt(playlist.size());
			playTrack(currentIndex);
		} else {
			this.playTrack(currentIndex + 1);
		}
	}

	/**
	 * Without repeat or shuffle, index 0 steps to playTrack(-1), which playTrack turns into the
	 * last index, size minus 1.
	 */
	public void playPrevious() {
		if (this.playlist == null || this.playlist.size() <= 0)
			return;
		if (settings.getRepeatMode() == 1)
			this.playTrack(currentIndex);
		else if (settings.isShuffleEnabled()) {
			currentIndex = random.nextInt(playlist.size());
			this.playTrack(currentIndex);
		} else {
			playTrack(currentIndex - 1);
		}
	}

	/**
	 * A player in an active state toggles. After ERROR, the current track is prepared again, but
	 * only while a player object exists and the track URL is longer than 10 characters.
	 */
	public void togglePlayPause() {
		if (this.mediaPlayer != null && this.isActiveState())
			if (this.mediaPlayer.isPlaying())
				pause();
			else
				play();
		else if (this.mediaPlayer != null
				&& this.getCurrentTrack().getUrl().length() > 10 && this
						.getState() == PlayerState.ERROR)
			this.playTrack(this.getCurrentIndex());
	}

	public void seekTo(final int progress) {
		if (this.mediaPlayer == null || !this.isActiveState())
			return;
		// Recorded at once, so the value is known before the worker thread seeks.
		seekPosition = progress;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The player is looked up when the thread runs rather than captured, and
				// LOADING_MORE keeps updateNotification reporting playback during the seek.
				setPlayerState(MusicPlayerService.this, PlayerState.LOADING_MORE);
				// Cancelled before the seek, so a quick onSeekComplete restarts the updates.
				cancelProgressUpdatesOf(MusicPlayerService.this);
				getMediaPlayer(MusicPlayerService.this).seekTo(progress);
			}
		}).start();
	}

	public void setCurrentIndex(final int index) {
		this.currentIndex = index;
	}

	public void setPlaylist(final ArrayList<TrackObject> playlist) {
		this.playlist = playlist;
	}

	/**
	 * These static accessors let the anonymous Runnables and inner classes read and write the
	 * service's fields.
	 */
	public static AppSettings getSettings(
			MusicPlayerService musicPlayerService) {
		return musicPlayerService.settings;
	}

	public static void cancelProgressUpdatesOf(
			MusicPlayerService musicPlayerService) {
		musicPlayerService.stopProgressUpdates();

	}

	public static boolean isProgressScheduled(
			MusicPlayerService musicPlayerService) {
		return musicPlayerService.progressScheduled;
	}

	public static int setSeekPosition(MusicPlayerService musicPlayerService,
			int currentPosition) {
		musicPlayerService.seekPosition = currentPosition;
		return currentPosition;
	}

	public static MediaPlayer getMediaPlayer(
			MusicPlayerService musicPlayerService) {
		return musicPlayerService.mediaPlayer;
	}

	public static void scheduleProgressUpdateOf(
			MusicPlayerService musicPlayerService) {
		musicPlayerService.scheduleProgressUpdate();

	}

	public static PlayerState setPlayerState(
			MusicPlayerService musicPlayerService, PlayerState state) {
		musicPlayerService.state = state;
		return state;
	}

	public static void startSleepTimerOf(
			MusicPlayerService musicPlayerService) {
		musicPlayerService.startSleepTimer();

	}

	/**
	 * The track gets the current history index, and then the setting is incremented. If the
	 * setting holds 7, the track gets 7 and the setting becomes 8. A track already saved goes
	 * through updateHistory instead of insertTrack.
	 */
	public final void addToHistory(final TrackObject track) {
		track.setHistoryIndex(MusicPlayerService.this.settings.getHistoryIndex());
		if (this.trackManager.isTrackSaved(track.getKey()))
			this.trackManager.updateHistory(track);
		else
			this.trackManager.insertTrack(track);
		MusicPlayerService.this.settings.setHistoryIndex(MusicPlayerService.this.settings
				.getHistoryIndex() + 1);
		// notify listeners that the history changed
		sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_HISTORY"));
	}

	public final void initializeManagers() {
		// SAVE_SUCCESSED, LOAD_STATUS_SAVE_FILE and connectivity changes are registered but match
		// no branch in onReceive, so they arrive and are ignored.
		if (!this.receiverRegistered) {
			final IntentFilter ifilter = new IntentFilter();
			ifilter.addAction("action.playmp3.tubefree.play.next");
			ifilter.addAction("action.playmp3.tubefree.play.back");
			ifilter.addAction("action.playmp3.tubefree.INTENT_SAVE_SUCCESSED");
			ifilter.addAction("action.playmp3.tubefree.INTENT_SHOW_MESSAGE");
			ifilter.addAction("action.playmp3.tubefree.INTENT_LOAD_STATUS_SAVE_FILE");
			ifilter.addAction("action.playmp3.tubefree.send.pause.play");
			ifilter.addAction("action.playmp3.tubefree.send.pause.play");
			ifilter.addAction("action.playmp3.tubefree.send.pause.close");
			ifilter.addAction("action.playmp3.tubefree.INTENT_SLEEP_TIMER_END");
			ifilter.addAction("action.playmp3.tubefree.INTENT_SLEEP_TIMER_START");
			ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// The registration goes through DimensionUtils rather than calling registerReceiver
			// directly.
			DimensionUtils.registerPrivateReceiver(this, actionReceiver, ifilter);
			this.receiverRegistered = true;
		}
		trackManager = new TrackManager(getApplicationContext());
		this.settings = new AppSettings(getApplicationContext());

		this.notificationController = new NotificationController(
				this.getApplicationContext());
	}

	public boolean isActiveState() {
		return this.state == PlayerState.PAUSED
				|| this.state == PlayerState.PREPARED
				|| this.state == PlayerState.STARTED
				|| this.state == PlayerState.LOADING_MORE;
	}

	/**
	 * Called from onPrepared. When seekPosition is positive, playback resumes there and
	 * onSeekComplete follows; otherwise it begins at the start.
	 */
	public final void startPlayback() {
		sendBroadcast(new Intent("action.playmp3.tubefree.ready.play"));
		if (this.seekPosition > 0)
			this.mediaPlayer.seekTo(this.seekPosition);
	}

	/**
	 * Synchronized with the play and pause workers. The state becomes END only when a player
	 * existed, so an ERROR state with no player is left as it was.
	 */
	public synchronized void releasePlayer() {
		this.stopProgressUpdates();
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.state = PlayerState.END;
		}
	}

	public final void startSleepTimer() {
		// Any earlier timer is only flagged; its thread keeps sleeping, but it won't act when it
		// wakes.
		if (sleepTimer != null) {
			this.sleepTimer.setCancelled(true);
			this.sleepTimer = null;
		}
		int duration = settings.getSleepTimerDuration();

		// The setting is used as milliseconds by SleepTimer; zero or a negative value starts no
		// timer.
		if (duration > 0) {
			this.sleepTimer = new SleepTimer(duration);
			this.sleepThread = new Thread(this.sleepTimer);
			this.sleepThread.start();
		}
	}

	public void updateNotification() {
		// The boolean passed to the notification is true while STARTED or LOADING_MORE and false
		// in every other state.
		if (this.getState() == MusicPlayerService.PlayerState.STARTED
				|| this.getState() == MusicPlayerService.PlayerState.LOADING_MORE) {
			notificationController.showNotification(this.getCurrentTrack(), true);
		} else {
			notificationController.showNotification(this.getCurrentTrack(), false);
		}
	}

	public final void scheduleProgressUpdate() {

		// Each run reschedules itself only while the state is STARTED or LOADING_MORE and the flag
		// is still set, so either pausing or stopProgressUpdates ends the loop within one tick.
		// Each tick stores the position in seekPosition before broadcasting.
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if ((MusicPlayerService.this.getState() == PlayerState.STARTED || MusicPlayerService.this
						.getState() == PlayerState.LOADING_MORE)
						&& isProgressScheduled(MusicPlayerService.this)) {
					setSeekPosition(MusicPlayerService.this,
							getCurrentPosition());
					scheduleProgressUpdate();
					sendBroadcast(new Intent(
							"action.playmp3.tubefree.update.seekbar"));
				}
			}
		}, 1000L);
	}

	public void stopPlayback() {
		this.releasePlayer();
		this.stopSelf();
	}

	public boolean fileExists(String filepath) {
		File f = new File(filepath);
		if (f.exists())
			return true;
		else
			return false;
	}

	public final void startProgressUpdates() {
		if (!this.progressScheduled) {
			this.progressScheduled = true;
			this.scheduleProgressUpdate();
		}
	}

	public final void stopProgressUpdates() {
		// Clears every pending post on this handler, and only the progress loop posts to it.
		this.handler.removeCallbacksAndMessages(null);
		this.progressScheduled = false;
	}

	public class LocalBinder extends Binder {
		public MusicPlayerService getService() {
			return MusicPlayerService.this;
		}
	}

	public void playTrack(final int index) {
		// Out-of-range indexes wrap: with 5 tracks, 5 and 6 both restart at 0 and -1 goes to 4.
		// The early returns in playNext and playPrevious keep an empty list from reaching here
		// through them.
		if (index > this.playlist.size()) {
			this.currentIndex = 0;
			this.playTrack(this.currentIndex);
			return;
		} else if (index < 0) {
			this.currentIndex = this.playlist.size() - 1;
			this.playTrack(this.currentIndex);
			return;
		} else if (index == this.playlist.size()) {
			this.setCurrentIndex(0);
			this.playTrack(0);
			return;
		} else {
			this.currentTrack = this.playlist.get(index);
			this.currentIndex = index;
			// The old track's loop and position are reset before the new one is announced, so
			// listeners don't see stale progress.
			this.stopProgressUpdates();
			this.seekPosition = 0;
			this.state = PlayerState.IDLE;
			sendBroadcast(new Intent("action.playmp3.tubefree.update.content.view"));
			// History is written before the player is prepared, so a track that then fails to load
			// is still recorded.
			addToHistory(this.currentTrack);
			this.settings.setPlayingTrackId(currentTrack.getId());
			sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CURRENT_TRACK_PLAYING"));
			this.preparePlayer();
		}
	}

	public TrackObject getCurrentTrack() {
		// return a new track to prevent null object
		if (this.playlist != null && this.playlist.size() > 0
				&& this.currentIndex < this.playlist.size())
			return this.currentTrack;
		else
			return new TrackObject();
	}

	/**
	 * Any previous player is released first, so only one MediaPlayer exists at a time.
	 * prepareAsync returns at once, and the state stays IDLE until onPrepared. A source that can't
	 * be set goes to onError, as a failed prepare does.
	 */
	public final void preparePlayer() {
		this.releasePlayer();
		if (this.currentTrack != null) {
			this.mediaPlayer = new MediaPlayer();
			this.state = PlayerState.IDLE;
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnBufferingUpdateListener(this);
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			this.mediaPlayer.setOnInfoListener(this);
			this.mediaPlayer.setOnSeekCompleteListener(this);
			try {

				// set audio stream type
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				// play a saved local file when it exists
				String songPath = this.currentTrack.getFilePath();
				// A stored file is played only when its path contains "/MusicMp3/" and the file
				// exists; otherwise the track's URL is streamed.
				if ((!TextUtils.isEmpty(songPath) && songPath
						.contains("/MusicMp3/")) && this.fileExists(songPath)) {
					mediaPlayer.setDataSource(songPath);
					mediaPlayer.prepareAsync();
				} else {
					String streamUrl = this.currentTrack.getUrl();
					// Source type 0 URLs pass through DimensionUtils.resolveStreamUrl with the
					// quality setting before use; other types are streamed as given.
					if (this.currentTrack.getSourceType() == 0)
						// resolve the playable stream url
						streamUrl = DimensionUtils.resolveStreamUrl(streamUrl,
								this.settings.getStreamQuality());
					mediaPlayer.setDataSource(streamUrl);
					mediaPlayer.prepareAsync();
				}
			} catch (final IllegalArgumentException e) {
				// Every failure is reported as MEDIA_ERROR_IO, so the connection toast shows and
				// the state becomes ERROR for a later retry.
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
			} catch (final SecurityException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
			} catch (final IllegalStateException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
			} catch (final Exception e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
			}
		}
	}

	/**
	 * Waits on its own thread, then sends the close action that actionReceiver turns into
	 * clearCurrentTrack and stopPlayback. Cancellation is a flag checked only after waking, so a
	 * cancelled timer still sleeps its full time but does nothing.
	 */
	public class SleepTimer implements Runnable {
		public long durationMs = 0;
		public boolean cancelled = false;

		public SleepTimer(long durationMs) {
			super();
			this.durationMs = durationMs;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(durationMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// It fires only while the sleep-timer setting is still on, and it switches that
			// setting off so it runs only once.
			if (!this.cancelled && getSettings(MusicPlayerService.this).isSleepTimerEnabled()) {
				sendBroadcast(new Intent("action.playmp3.tubefree.send.pause.close"));
				getSettings(MusicPlayerService.this).setSleepTimerEnabled(false);
			}
		}
	}

	public boolean isPlaying() {
		// True only when the player reports playing and the state is active, so a stale player
		// outside those states reads as not playing.
		return this.mediaPlayer != null && this.mediaPlayer.isPlaying()
				&& this.isActiveState();
	}
}
