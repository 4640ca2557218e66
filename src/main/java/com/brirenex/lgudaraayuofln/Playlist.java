/*
 * Holds a playlist's properties and tracks, stores it in app-private files and builds one from
 * parallel arrays. A saved file holds the serialized Playlist, with its transient track list left
 * out, then a track count, then each AudioItem. PlaylistLoader reads them back in that order so a
 * cancel can stop between tracks. PlaylistExpander is itself a Playlist: properties are set on it,
 * expand makes one AudioItem per array index, and build copies its fields into a new Playlist.
 * Both classes move through LoaderState, and once a cancel is set, no later state overwrites it.
 */
package com.brirenex.lgudaraayuofln;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist: its id and name, the properties the playlist services carry over when expanding,
 * and its tracks.
 */
public class Playlist implements Serializable {
    /**
     * Part of the serialized form that getPlaylist reads; changing it makes files saved earlier
     * fail to read, which ends as FAILED.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;

    public String description;
    public String author;
    public String category;
    public String imageUrl;
    public String language;
    public String link;
    public String path;
    public String genre;
    public String album;
    public String artist;
    public String copyright;
    public String version;
    public String type;
    public String downloader;
    public String linkedPlaylist;
    public String linkedPlaylistId;
    public String ownerId;
    public String order;
    public String settings;
    public String options;
    public String extras;
    public String tags;
    public int flags;
    public int repeatMode;
    public int shuffleMode;
    public int currentIndex;
    public long position;
    public int trackCount;
    public int trackSeedSize;
    public int artistSeedSize;
    public int artistExpansionSize;
    public int tracksToAddThreshold;
    public String[] files;
    public String[] titles;
    public String[] descriptions;
    public String[] trackTypes;

    /** Written to the file one by one after the playlist, so a read can stop between tracks. */
    public transient ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();

    /**
     * Only id and name are set; every other field keeps its Java default (null or 0), and tracks
     * starts empty.
     */
    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Opens, reads and writes a playlist file in app-private storage (a name relative to
     * getFilesDir()). To load: load, then getPlaylist. To save: save the constructor's playlist.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        /** Set to CANCELLED from the main thread; a read stops at the next track. */
        public volatile LoaderState state = LoaderState.PENDING;

        /** The time the opened file was saved (its last modification), epoch ms. */
        public long timestamp;

        /**
         * Null with the no-argument constructor, which serves loading; save writes this object.
         */
        private final Playlist playlist;
        /**
         * Set by load and opened by getPlaylist, so load must come first.
         */
        private File file;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Throws FileNotFoundException when the playlist isn't saved yet. */
        public void load(Context context, String filename) throws IOException {
            // RUNNING unless already cancelled; load reads nothing itself, it only checks the file
            // and records its time.
            to(LoaderState.RUNNING);
            file = new File(context.getFilesDir(), filename);
            if (!file.isFile()) {
                // A missing path and a directory both end here as FAILED.
                to(LoaderState.FAILED);
                throw new FileNotFoundException(file.getPath());
            }
            timestamp = file.lastModified();
        }

        /** Reads the opened file; null when cancelled. */
        public Playlist getPlaylist(Context context) throws IOException {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Playlist result = (Playlist) in.readObject();
                // Because tracks is transient, readObject leaves it null; a fresh list is filled
                // from the records that follow.
                result.tracks = new ArrayList<AudioItem>();
                // The count written by save says how many AudioItem records follow; zero or a
                // negative count adds none.
                for (int count = in.readInt(); count > 0; count--) {
                    // For example, with three tracks and a cancel seen after two, null is
                    // returned, the state stays CANCELLED, and finally still closes the stream.
                    if (state == LoaderState.CANCELLED) return null;
                    result.tracks.add((AudioItem) in.readObject());
                }
                to(LoaderState.FINISHED);
                return result;
            } catch (ClassNotFoundException e) {
                to(LoaderState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                to(LoaderState.FAILED);
                throw e;
            } finally {
                if (in != null) in.close();
            }
        }

        public void save(Context context, String filename) throws IOException {
            to(LoaderState.RUNNING);
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(
                        new FileOutputStream(new File(context.getFilesDir(), filename)));
                // Writes the properties without tracks, which are transient, then the count and
                // each track, the order getPlaylist reads back.
                out.writeObject(playlist);
                out.writeInt(playlist.tracks.size());
                for (AudioItem track : playlist.tracks) out.writeObject(track);
            } catch (IOException e) {
                to(LoaderState.FAILED);
                throw e;
            } finally {
                if (out != null) out.close();
            }
            // Reached only after writing and closing completed without an exception.
            to(LoaderState.FINISHED);
        }

        /** A cancel stays. */
        private void to(LoaderState next) {
            // For example, if a cancel comes during a read, the FAILED or FINISHED set afterwards
            // is ignored here and isCancelled stays true.
            if (state != LoaderState.CANCELLED) state = next;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }
    }

    /**
     * Builds a playlist's tracks from four parallel string arrays. The properties to keep are set
     * on the expander (it has the Playlist's fields) before expand; build hands them on.
     */
    public static class PlaylistExpander extends Playlist {
        private static final long serialVersionUID = 1L;

        /**
         * Its own state, separate from any PlaylistLoader; only expand and cancel change it.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(String id, String name) {
            super(id, name);
        }

        /** One track per index; a cancel stops it between tracks. Arrays of unequal length fail. */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                                       String[] trackTypes) {
            to(PlaylistLoader.LoaderState.RUNNING);
            // All four arrays must match files in length; with 3 files and 2 titles, FAILED is
            // set, no track is added and build returns null.
            if (titles.length != files.length || descriptions.length != files.length
                    || trackTypes.length != files.length) {
                to(PlaylistLoader.LoaderState.FAILED);
                return this;
            }
            // The cancel check runs before each track, so a cancel from another thread stops the
            // loop after the current track.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                AudioItem track = new AudioItem();
                track.url = files[i];
                track.title = titles[i];
                track.description = descriptions[i];
                track.type = trackTypes[i];
                // Tracks append to the existing list, so a second expand adds after the first.
                tracks.add(track);
            }
            // After a cancel this leaves CANCELLED in place, so build returns null even for a
            // partly filled list.
            to(PlaylistLoader.LoaderState.FINISHED);
            return this;
        }

        /** The expanded playlist; null unless expand finished. */
        public Playlist build() {
            // Only FINISHED builds; pending, running, failed and cancelled expanders all give
            // null.
            if (state != PlaylistLoader.LoaderState.FINISHED) return null;
            Playlist playlist = new Playlist(id, name);
            playlist.description = description;
            playlist.author = author;
            playlist.category = category;
            playlist.imageUrl = imageUrl;
            playlist.language = language;
            playlist.link = link;
            playlist.path = path;
            playlist.genre = genre;
            playlist.album = album;
            playlist.artist = artist;
            playlist.copyright = copyright;
            playlist.version = version;
            playlist.type = type;
            playlist.downloader = downloader;
            playlist.linkedPlaylist = linkedPlaylist;
            playlist.linkedPlaylistId = linkedPlaylistId;
            playlist.ownerId = ownerId;
            playlist.order = order;
            playlist.settings = settings;
            playlist.options = options;
            playlist.extras = extras;
            playlist.tags = tags;
            playlist.flags = flags;
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = shuffleMode;
            playlist.currentIndex = currentIndex;
            playlist.position = position;
            playlist.trackCount = trackCount;
            playlist.trackSeedSize = trackSeedSize;
            playlist.artistSeedSize = artistSeedSize;
            playlist.artistExpansionSize = artistExpansionSize;
            playlist.tracksToAddThreshold = tracksToAddThreshold;
            // These are the expander's own array fields, not the arguments given to expand.
            playlist.files = files;
            playlist.titles = titles;
            playlist.descriptions = descriptions;
            playlist.trackTypes = trackTypes;
            // The list is shared, not copied, so adding to the expander's tracks later also
            // changes the built playlist.
            playlist.tracks = tracks;
            return playlist;
        }

        public void cancel() {
            // Set directly rather than through to, so it overrides any state, and nothing resets
            // it afterwards.
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        private void to(PlaylistLoader.LoaderState next) {
            if (state != PlaylistLoader.LoaderState.CANCELLED) state = next;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }
    }
}
