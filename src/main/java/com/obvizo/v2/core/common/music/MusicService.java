/*
 * Plays a playlist handed over in a start intent and publishes it on a media session.
 * onStartCommand stores the section, playlist and tracks, then calls play, which sets the track's
 * metadata and prepares MediaPlayer asynchronously. onPrepared then starts the sound, sets the
 * playing state and starts the music notification. The session callback drives pause, stop, skips
 * and reset over the same fields, and setState offers previous and next according to mIndex.
 */
package com.obvizo.v2.core.common.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.wiwicar1.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's player. Started with a playlist, it plays the tracks with MediaPlayer, publishes them on
 * its media session and sets the music notification going.
 */
public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener {

    public static final String EXTRA_SECTION_ID = "section_id";
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";
    /** The tracks, an ArrayList of MediaMetadataCompat. */
    public static final String EXTRA_TRACKS = "tracks";

    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    private MusicNotificationManager mNotificationManager;

    /**
     * Kept only to be passed to the notification when a track starts.
     */
    private String mSectionId;
    private String mPlaylistId;
    /**
     * The current playlist; mIndex is the position in it of the track last passed to play.
     */
    private List<MediaMetadataCompat> mTracks = new ArrayList<>();
    private int mIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new SessionCallback());
        setSessionToken(mSession.getSessionToken());
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("media_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // One player is reused for every track; play resets it before each new source.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        try {
            // A RemoteException here is rethrown unchecked, so creating the service fails instead
            // of running without a notification manager.
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent carrying tracks replaces the playlist and restarts from the first track;
        // any other start leaves playback as it is.
        if (intent != null && intent.hasExtra(EXTRA_TRACKS)) {
            mSectionId = intent.getStringExtra(EXTRA_SECTION_ID);
            mPlaylistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            // The list must hold at least one track, since play(0) reads its first element.
            mTracks = intent.getParcelableArrayListExtra(EXTRA_TRACKS);
            play(0);
        }
        // If the process is killed, the system does not recreate the service by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Order is notification, then player, then session; once released, neither the player nor
        // the session may be used again.
        mNotificationManager.stopNotification();
        mPlayer.release();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets a root, so any media controller can connect; browsing that root yields
        // no items.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    /** Starts the track; once its art is cached, its metadata is set again for the notification. */
    private void play(int index) {
        // mIndex is set first because setState and the art callback both read it.
        mIndex = index;
        final MediaMetadataCompat track = mTracks.get(index);
        mSession.setMetadata(track);
        // A blank or missing art URL means no download; art already cached also skips it.
        final String artUrl = track.getString("__LARGE_THUMBNAIL__");
        if (Utils.isStringValid(artUrl) && AlbumArtCache.getInstance().getBigImage(artUrl) == null) {
            // The callback republishes whatever track is current when the art arrives, so after a
            // skip during the download it sets the new track's metadata.
            AlbumArtCache.getInstance().fetch(artUrl, new Runnable() {
                @Override
                public void run() {
                    mSession.setMetadata(mTracks.get(mIndex));
                }
            });
        }
        try {
            // MediaPlayer accepts a data source only in its idle state, and reset brings it there
            // from playing, paused, stopped or error.
            mPlayer.reset();
            mPlayer.setDataSource(this, Uri.parse(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)));
            // Returns at once; onPrepared starts the sound once the source is ready.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // An unreadable source shows the error state, and the notification is not started.
            setState(PlaybackStateCompat.STATE_ERROR, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Each new track starts at position 0, and only here does the notification start, with the
        // stored section and playlist ids.
        player.start();
        setState(PlaybackStateCompat.STATE_PLAYING, 0);
        mNotificationManager.startNotification(mSectionId, mPlaylistId);
    }

    /** Previous only when there is a track before, next only when there is one after. */
    private void setState(int state, long position) {
        // Play, pause, stop and play-from-id are always offered; the skip actions depend on
        // mIndex.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        // With two tracks, index 0 adds only next and index 1 adds only previous; a single track
        // gets neither.
        if (mIndex > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (mIndex < mTracks.size() - 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // Playback speed is always reported as 1.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
                .setState(state, position, 1f).build());
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPause() {
            // The saved position is the player's current one, in milliseconds.
            mPlayer.pause();
            setState(PlaybackStateCompat.STATE_PAUSED, mPlayer.getCurrentPosition());
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Restarts the current track from its start; the media id and extras are not read.
            play(mIndex);
        }

        @Override
        public void onSkipToNext() {
            // Same bounds as setState, so a skip past either end does nothing.
            if (mIndex < mTracks.size() - 1) {
                play(mIndex + 1);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (mIndex > 0) {
                play(mIndex - 1);
            }
        }

        @Override
        public void onStop() {
            // After stop the player needs a reset before it can take a new source, and play does
            // that.
            mPlayer.stop();
            setState(PlaybackStateCompat.STATE_STOPPED, 0);
        }

        /** ACTION_RESET drops what the player holds, so that the next play starts afresh. */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Any other custom action is ignored.
            if ("ACTION_RESET".equals(action)) {
                mPlayer.reset();
                setState(PlaybackStateCompat.STATE_STOPPED, 0);
            }
        }
    }
}
