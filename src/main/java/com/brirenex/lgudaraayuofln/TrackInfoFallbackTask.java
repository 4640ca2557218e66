package com.brirenex.lgudaraayuofln;

final class TrackInfoFallbackTask implements Runnable {
    private final Audioplayer_1600836159_43a51dbd2d activity;
    private final AudioItem item;


    TrackInfoFallbackTask(Audioplayer_1600836159_43a51dbd2d activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1600836159_43a51dbd2d.access$5300(activity);
        Audioplayer_1600836159_43a51dbd2d.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1600836159_43a51dbd2d.access$5100(activity);
        activity.hasTrackInfo = true;
        activity.showDialog(2);
    }
}
