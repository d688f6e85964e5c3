/*
 * Runs the start screen and the player under Robolectric and prints what they show. playlist
 * registers media info and builds track metadata. startMusic creates the service, feeds its
 * notification controller, starts it and runs the main looper so that preparation completes. run
 * ties them together and asserts nothing.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.wiwicar1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * The README's start: runs the app in its host, Robolectric, doing the host's part and no more. It
 * opens the start screen as the launcher does, starts MusicService with a sample playlist as the
 * app's player screen would, and prints what they show. An example, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    /** A sample playlist of two tracks of the section. */
    public static ArrayList<MediaMetadataCompat> playlist(String sectionId, String artUrl) {
        ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String uri = "file:///music/" + sectionId + i + ".mp3";
            // The host's media files.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
            tracks.add(new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, sectionId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Song " + i)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Band")
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri)
                    .putString("__SECTION_ID__", sectionId).putString("__PLAYLIST_ID__", "p1")
                    .putString("__UNFORMATTED_ID__", "7").putString("__LARGE_THUMBNAIL__", artUrl).build());
        }
        return tracks;
    }

    /**
     * Starts MusicService with the playlist. Robolectric hands no metadata from the session to the
     * notification manager's controller, so the host feeds it there.
     */
    public static ServiceController<MusicService> startMusic(String sectionId, ArrayList<MediaMetadataCompat> tracks) {
        // create() runs onCreate, so the notification manager exists before its controller is
        // reached below.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, new Intent()
                .putExtra(MusicService.EXTRA_SECTION_ID, sectionId).putExtra(MusicService.EXTRA_PLAYLIST_ID, "p1")
                .putParcelableArrayListExtra(MusicService.EXTRA_TRACKS, tracks)).create();
        // The first track's metadata goes in before the start command, which plays track 0.
        shadowOf(controller(service)).setMetadata((MediaMetadata) tracks.get(0).getMediaMetadata());
        // Flags 0 and start id 1; the intent given to buildService carries the playlist.
        service.startCommand(0, 1);
        // Running the main looper delivers the queued prepare, so onPrepared starts playback and
        // the notification.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    public static MediaController controller(ServiceController<MusicService> service) {
        // Reads private fields by name, so renaming mNotificationManager or mController breaks
        // this.
        Object manager = ReflectionHelpers.getField(service.get(), "mNotificationManager");
        return (MediaController) ReflectionHelpers.<MediaControllerCompat>getField(manager, "mController").getMediaController();
    }

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, as a launch without a link
        // would, so the first section's navbar shows.
        Activity screen = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        System.out.println("Screen: navbar " + ((TextView) screen.findViewById(R.id.template_navbar_title)).getText());
        // No art URL is given, so no download starts; the notification printed is the last one
        // Robolectric recorded for the service in the foreground.
        Notification notification = shadowOf(startMusic("radio", playlist("radio", null)).get()).getLastForegroundNotification();
        System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " - "
                + notification.extras.getString(Notification.EXTRA_TEXT) + ", " + notification.actions[0].title);
    }
}
