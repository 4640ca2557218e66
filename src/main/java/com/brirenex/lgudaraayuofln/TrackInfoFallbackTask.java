package com.brirenex.lgudaraayuofln;

final class TrackInfoFallbackTask implements Runnable {
    private final AudioplayerActivity activity;
    private final AudioItem item;


    TrackInfoFallbackTask(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        AudioplayerActivity.access$5500(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackPath = item.path;
        AudioplayerActivity.access$5100(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}
