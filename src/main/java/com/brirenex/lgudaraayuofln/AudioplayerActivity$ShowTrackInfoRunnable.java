package com.brirenex.lgudaraayuofln;

final class AudioplayerActivity$ShowTrackInfoRunnable
    implements Runnable
{

    final AudioplayerActivity activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        AudioplayerActivity.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        AudioplayerActivity.access$5100(activity);
        // Set before showDialog so the dialog is built from complete fields.
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }

    AudioplayerActivity$ShowTrackInfoRunnable(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        activity = audioplayerActivity;
        item = audioitem;
    }
}
