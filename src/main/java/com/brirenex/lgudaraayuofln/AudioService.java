package com.brirenex.lgudaraayuofln;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the playlist's tracks. The playlist service hands it the playlist through the static
 * hooks, on the service's worker thread.
 */
public class AudioService extends Service {
    private static volatile Playlist playlist;

    /** Called for every fresh load. */
    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    /** Called with the playlist as it was before expanding. */
    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    /** The playlist to play. */
    static Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
