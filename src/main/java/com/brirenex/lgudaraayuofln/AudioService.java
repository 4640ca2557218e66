package com.brirenex.lgudaraayuofln;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist's tracks. The playlist service hands it the playlist through the static
 * hooks, on the service's worker thread; a PLAY request plays one track, a cached file or a URL.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.brirenex.lgudaraayuofln.AudioService.action.PLAY";
    static final String EXTRA_URI = "com.brirenex.lgudaraayuofln.extra.URI";

    private static volatile Playlist playlist;

    MediaPlayer player;

    /** Called for every fresh load. */
    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    /** Called with the expanded playlist. */
    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    /** The playlist to play. */
    static Playlist getPlaylist() {
        return playlist;
    }

    static Intent createPlayIntent(Context context, String uri) {
        Intent intent = new Intent(ACTION_PLAY, null, context, AudioService.class);
        intent.putExtra(EXTRA_URI, uri);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play(intent.getStringExtra(EXTRA_URI));
        }
        return START_NOT_STICKY;
    }

    /**
     * Stops the track that plays, if any, and starts the given one once it is prepared.
     */
    private void play(String uri) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(uri);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
