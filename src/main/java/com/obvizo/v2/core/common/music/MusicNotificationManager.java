/*
 * Shows a media-style notification for the MusicService session, keeps the service in the
 * foreground while it plays, and turns taps on the notification buttons into transport-control
 * calls. The constructor gets the session controller through updateSessionToken and creates one
 * broadcast PendingIntent per button action. startNotification reads the current metadata and
 * playback state, builds the notification, and registers both the controller callback and this
 * receiver once. After that, the callback rebuilds the notification on every state or metadata
 * change, and onReceive sends button broadcasts to the transport controls. stopNotification undoes
 * the registration. startNotification calls the controller directly, so the service needs a
 * session token by the time this object is built.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.wiwicar1.R;

public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * One id is used for startForeground, notify and cancel, so each posting replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 5;

    /** Pendings **/
    private static final int REQUEST_CODE = 100;
    /**
     * These strings must match the IntentFilter built in startNotification and the switch in
     * onReceive.
     */
    private static final String ACTION_PAUSE = "com.obvizo.wiwicar1.pause";
    private static final String ACTION_PLAY = "com.obvizo.wiwicar1.play";
    private static final String ACTION_STOP = "com.obvizo.wiwicar1.stop";
    private static final String ACTION_PREV = "com.obvizo.wiwicar1.prev";
    private static final String ACTION_NEXT = "com.obvizo.wiwicar1.next";

    private final MusicService mMusicService;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private final int mNotificationColor;

    private NotificationManagerCompat mNotificationManager;

    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;

    /**
     * Latest values seen from the controller. createNotification returns null until both are set.
     */
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    /**
     * Both are refreshed from metadata on every createNotification. startNotification compares
     * mPlaylistId to skip a restart, and the STOP action reads the setting for mSectionId.
     */
    private String mSectionId;
    private String mPlaylistId;

    /**
     * mStarted turns true only after startForeground. mRegistered makes the callback and receiver
     * registration happen once, and stopNotification acts only when it is set.
     */
    private boolean mStarted = false;
    private boolean mRegistered = false;

    /**
     * Set on each build. A live stream gets stop instead of pause and no chronometer.
     */
    private boolean mIsLiveStream;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // STATE_NONE counts as stopped too. stopForeground(false) takes the service out of the
            // foreground but leaves the last notification on screen.
            final boolean isStopped = (state.getState() == PlaybackStateCompat.STATE_STOPPED) || (state.getState() == PlaybackStateCompat.STATE_NONE);
            if (isStopped) {
                MusicNotificationManager.this.setStarted(false);
                mMusicService.stopForeground(false);
            } else {
                // Null here means metadata or playback state has not arrived yet, so nothing is
                // posted.
                final Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            try {
                // A destroyed session may be replaced. This moves to the new token, and the
                // callback is moved only while registered. A failure leaves the old controller in
                // place.
                updateSessionToken();
            } catch (RemoteException e) {
            }
        }
    };

    /**
     * May throw RemoteException from updateSessionToken. The color and notification manager are
     * set before any notification is built.
     */
    public MusicNotificationManager(MusicService musicService) throws RemoteException {
        mMusicService = musicService;
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;
        mNotificationManager = NotificationManagerCompat.from(musicService);

        String pkg = mMusicService.getPackageName();
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same action and code.
        // setPackage limits delivery to this app.
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);



        // Clears every notification this app has posted, including one left by an earlier
        // instance.
        mNotificationManager.cancelAll();
    }

    /**
     * Returns early when the section's setting disables the player, or when it is already started
     * for the same playlist. For example, after a successful start with playlist "p1", a second
     * call with "p1" does nothing, while a call with "p2" rebuilds the notification and calls
     * startForeground again without registering a second time. mPlaylistId comes from metadata,
     * not from this argument.
     */
    public void startNotification(final String sectionId, String playlistId) {
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId) ||
                (mStarted && playlistId.equals(mPlaylistId))) {
            return;
        }

        // Values are pulled here because the callback only reports changes that happen after it is
        // registered.
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();

        final Notification notification = createNotification();

        if (notification != null) {
            // The callback, the receiver and the foreground state are set up only when a
            // notification could be built; otherwise mStarted stays false. They are set up once.
            if (!mRegistered) {
                mController.registerCallback(mCb);
                final IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                // Both, as addPlayPauseAction picks STOP or PAUSE for each notification.
                filter.addAction(ACTION_STOP);
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                mMusicService.registerReceiver(this, filter);
                mRegistered = true;
            }

            mMusicService.startForeground(NOTIFICATION_ID, notification);
            mStarted = true;
        }
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // A second call, or a call before any successful start, does nothing.
        if (mRegistered) {
            mStarted = false;
            mRegistered = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForeground(true);
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. That exception is swallowed together with the cancel.
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * The callback clears this on stop. That lets a later startNotification for the same playlist
     * go through again.
     */
    public void setStarted(boolean started) {
        mStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) return;

        switch (action) {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
            case ACTION_STOP:
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)){
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                } else {
                    mTransportControls.stop();
                }
                break;
        }
    }

    /**
     * Update the state based on a change on the session token. Called either when
     * we are running for the first time or when the media session owner has destroyed the session
     * (see {@link android.media.session.MediaController.Callback#onSessionDestroyed()})
     */
    private void updateSessionToken() throws RemoteException {
        // Acts only when the token appears or changes. An unchanged token, or both tokens null,
        // leaves everything as it is. If the fresh token is null, the old controller stays
        // assigned but loses its callback.
        final MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                if (mRegistered) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Opens SplashscreenActivity with the deep link as its data. SINGLE_TOP delivers it to an
     * instance already on top instead of stacking a new one. An empty link gives an empty URI.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));

        return PendingIntent.getActivity(mMusicService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The section part is the description's media id, not the section id field. For example, media
     * id "12" and item "34" give the scheme followed by "#!section=12&item=34". It returns "" when
     * either part is empty.
     */
    private String createInternalLink(MediaDescriptionCompat description) {
        final String sectionId = description.getMediaId();
        final String itemId = mMetadata.getString("__UNFORMATTED_ID__");

        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId)){
            return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);
        }

        return "";
    }

    /**
     * Besides building the notification, it refreshes mSectionId, mPlaylistId and mIsLiveStream
     * from the latest metadata, which onReceive and startNotification then use.
     */
    private  Notification createNotification() {
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }
        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");

        // String.valueOf turns a null section id into the text "null" before the lookup.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, "media_channel");

        // Index of play/pause in the compact view. It is 0 with no previous button. With a
        // previous button the order is [prev, play/pause, next], so it becomes 1.
        int playPauseButtonPosition = 0;

        MediaDescriptionCompat description = mMetadata.getDescription();

        Bitmap art;
        // Prefers the cached large image and falls back to the audiotrack icon when it is not
        // cached. With no URL at all, the app icon is used.
        String artUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
        if (artUrl != null && !artUrl.isEmpty()) {
            art = AlbumArtCache.getInstance().getBigImage(artUrl);
            if (art == null) {
                art = BitmapFactory.decodeResource(
                        mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            art = BitmapFactory.decodeResource(
                    mMusicService.getResources(), R.drawable.icon);
        }

        // If skip to previous action is enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            playPauseButtonPosition = 1;
        }

        addPlayPauseAction(notificationBuilder);

        // If skip to next action is enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        notificationBuilder.setColorized(true);

        notificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(playPauseButtonPosition)
                .setMediaSession(mSessionToken)
                .setShowCancelButton(true)
                .setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art);

        // setNotificationPlaybackState may turn the chronometer off again when not playing.
        if(!mIsLiveStream) {
            notificationBuilder.setUsesChronometer(true);
        }

        setNotificationPlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * Media-button broadcast carrying an ACTION_DOWN key event with an unknown keycode, limited to
     * this package. Request code 0 and flags 0 reuse a matching PendingIntent if one exists.
     */
    private PendingIntent createActionIntent() {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }

    /**
     * While playing, live streams get the stop icon and stop intent, and other content gets pause.
     * Any other state shows play.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        final String label;
        final int icon;
        final PendingIntent intent;
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream? mStopIntent: mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * When started and playing with a known position, "when" is set to now minus position, so the
     * chronometer shows elapsed time. For example, position 90000 ms gives now minus 90 s, shown
     * as 1:30. Ongoing is set only while playing, so the user can swipe the notification away
     * otherwise. On the first build from startNotification, mStarted is still false, so the else
     * branch runs before startForeground.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {

        // Make sure that the notification can be dismissed by the user when we are not playing:
        boolean ongoing = false;

        if (mPlaybackState != null && mStarted) {
            if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                    && mPlaybackState.getPosition() >= 0) {
                    builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                            .setShowWhen(true);

                if(!mIsLiveStream) {
                    builder.setUsesChronometer(true);
                }
            } else {
                builder.setWhen(0)
                        .setShowWhen(false)
                        .setUsesChronometer(false);
            }

            ongoing = mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING;
            builder.setOngoing(ongoing);
        } else {
            mMusicService.stopForeground(false);
        }
    }
}
