package com.brirenex.lgudaraayuofln;

final class TrackInfoCallback implements MetadataCallback {
    private final Audioplayer_1600836159_43a51dbd2d activity;
    private final AudioItem item;


    TrackInfoCallback(Audioplayer_1600836159_43a51dbd2d activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackInfo info) {
        activity.removeDialog(3);
        Audioplayer_1600836159_43a51dbd2d.access$5300(activity);
        activity.infoTitle = item.title;
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoYear = info.year;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1600836159_43a51dbd2d.access$5100(activity);
        activity.hasTrackInfo = true;
        Audioplayer_1600836159_43a51dbd2d.access$5500(activity);
        activity.showDialog(2);
    }

}
