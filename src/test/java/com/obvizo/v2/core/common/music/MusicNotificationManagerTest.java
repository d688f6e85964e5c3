/*
 * Robolectric tests that start the music service with a sample playlist for a section, then check
 * the foreground notification it posts, the buttons it routes to the media session, and how the
 * notification follows later session changes. Each test calls play() first, because play() sets
 * the service and controller fields that broadcast(), stop() and notifications() read. play()
 * swaps the controller's session binder for a recording proxy, so the names of the transport calls
 * collect in the shared controls list in the order they are made.
 */
package com.obvizo.v2.core.common.music;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.AppExample;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.wiwicar1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicNotificationManagerTest {

    /**
     * Method names of ISessionController calls made through the controller, in call order; it is
     * never cleared, so a second play() in the same test appends to the same list.
     */
    private final List<String> controls = new ArrayList<>();
    private ServiceController<MusicService> service;
    private MediaController controller;

    /** Plays a sample playlist of the section; records the transport controls that the manager calls. */
    private Notification play(String sectionId, String artUrl) {
        service = AppExample.startMusic(sectionId, AppExample.playlist(sectionId, artUrl));
        controller = AppExample.controller(service);
        // The binder is swapped only after startMusic returns, so calls made during startup are
        // not recorded.
        final ISessionController binder = ReflectionHelpers.getField(controller, "mSessionBinder");
        // Each call is logged by method name and then forwarded to the real binder, so the session
        // still acts on it.
        ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    controls.add(method.getName());
                    return method.invoke(binder, args);
                }));
        // Null when the service never went to the foreground, which the news test relies on.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private void broadcast(String action) {
        // The action is the package prefix plus the suffix, so "pause" becomes
        // "com.obvizo.wiwicar1.pause", and setPackage keeps delivery inside the app.
        service.get().sendBroadcast(new Intent("com.obvizo.wiwicar1." + action).setPackage("com.obvizo.wiwicar1"));
        // Idling the main looper runs the receiver before the caller asserts on controls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings the session to STOPPED, as the player does when it stops. */
    private void stop() {
        ((MediaSessionCompat) ReflectionHelpers.getField(service.get(), "mSession")).setPlaybackState(
                new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, 0, 1).build());
        // Idling delivers the state change to the controller callbacks before the test checks the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(service.get().getSystemService(NotificationManager.class));
    }

    @Test
    public void postsTheTrackWithItsButtonsAndLink() {
        Notification notification = play("music", null);
        assertEquals("Song 0", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Band", notification.extras.getString(Notification.EXTRA_TEXT));
        // With no art URL, a music track gets Pause and Next buttons and a 48-pixel large icon.
        assertEquals(2, notification.actions.length);
        assertEquals("Pause", notification.actions[0].title);
        assertEquals("Next", notification.actions[1].title);
        assertEquals(48, notification.getLargeIcon().getBitmap().getWidth());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The regex drops everything up to the last dot, so "com.example.SplashscreenActivity"
        // compares as "SplashscreenActivity".
        assertEquals("SplashscreenActivity", open.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals("wiwicar1://#!section=music&item=7", open.getDataString());
    }

    @Test
    public void liveSectionsGetStopAndUncachedArtTheTrackIcon() {
        // A radio section shows a stop icon first, and art that is not cached leaves the 24-pixel
        // track icon.
        Notification notification = play("radio", "file:///art/missing.png");
        assertEquals(R.drawable.ic_stop_white_24dp, notification.actions[0].getIcon().getResId());
        assertEquals(24, notification.getLargeIcon().getBitmap().getWidth());
    }

    @Test
    public void cachedArtBecomesTheLargeIcon() throws Exception {
        File art = File.createTempFile("art", ".png");
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("images/banner.png"), art.toPath(), REPLACE_EXISTING);
        String url = art.toURI().toString();
        play("music", url);
        // Art loads in the background, so the loop polls up to 500 times at 10 ms, about five
        // seconds, until the cache holds the big image.
        for (int i = 0; i < 500 && AlbumArtCache.getInstance().getBigImage(url) == null; i++) {
            Thread.sleep(10);
        }
        // Replaying the track's metadata makes the manager rebuild the notification, now with the
        // cached bitmap.
        shadowOf(controller).executeOnMetadataChanged((MediaMetadata) AppExample.playlist("music", url).get(0).getMediaMetadata());
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap icon = notifications().getNotification(5).getLargeIcon().getBitmap();
        assertTrue(icon.getWidth() > icon.getHeight()); // the wide banner, not a square icon
    }

    @Test
    public void noNotificationWhenTheSectionDisablesIt() {
        // The news section turns notifications off, so nothing goes to the foreground and nothing
        // is posted.
        assertNull(play("news", null));
        assertEquals(0, notifications().size());
    }

    @Test
    public void buttonsReachTheTransportControls() {
        play("music", null);
        for (String action : new String[]{"pause", "play", "next", "prev"}) {
            broadcast(action);
        }
        // The "play" broadcast reaches playFromMediaId and "prev" reaches previous.
        assertEquals(List.of("pause", "playFromMediaId", "next", "previous"), controls);
    }

    @Test
    public void liveStopResetsOrStopsByTheSetting() {
        play("radio", null);
        broadcast("stop");
        // Destroying the radio service must remove its notification before the talk section
        // starts.
        service.destroy();
        assertEquals(0, notifications().size());
        play("talk", null);
        broadcast("stop");
        // Across both stops, the recorded calls are exactly these three, in this order.
        assertEquals(List.of("sendCustomAction", "unregisterCallback", "stop"), controls);
    }

    @Test
    public void registersOnceAndLetsGoAfterAStop() {
        play("music", null);
        ((MusicNotificationManager) ReflectionHelpers.getField(service.get(), "mNotificationManager")).startNotification("music", "other");
        // A second startNotification must not register another receiver, or "next" would be
        // recorded twice.
        broadcast("next");
        assertEquals(List.of("next"), controls);
        stop();
        service.destroy();
        // After a stop and a destroy, no receiver may stay registered with the application.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void followsTheSession() {
        play("music", null);
        // Feeding the second track's metadata must retitle the posted notification.
        shadowOf(controller).executeOnMetadataChanged((MediaMetadata) AppExample.playlist("music", null).get(1).getMediaMetadata());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song 1", notifications().getNotification(5).extras.getString(Notification.EXTRA_TITLE));

        stop();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // STOPPED ends the foreground state, but the notification stays posted.
        assertEquals(1, notifications().size());
    }
}
