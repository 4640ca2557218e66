/*
 * Shows track details for an AudioItem using only its title and path. It removes dialog 3, runs
 * the owner's track-info loading and dialog-preparation helpers, fills the owner's track fields,
 * refreshes them through updateTrackInfo, and opens dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class ApplyTrackInfoRunnable implements Runnable {
    final AudioItem item;

    final AudioplayerActivity owner;

    ApplyTrackInfoRunnable(AudioplayerActivity pAudioplayer, AudioItem pAudioItem) {
        super();
        this.owner = pAudioplayer;
        this.item = pAudioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.owner);
        AudioplayerActivity.prepareTrackInfoDialog(this.owner);
        this.owner.trackTitle = this.item.title;
        // Artist, album, year and comment are not available from the item alone, so they are
        // blanked; otherwise values left by a previously shown track would appear.
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackYear = "";
    	this.owner.trackComment = "";
    	this.owner.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.owner);
        this.owner.showTrackInfo = true;
        this.owner.showDialog(2);
    }
}
