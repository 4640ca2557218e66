/*
 * Receives looked-up metadata for an AudioItem and shows it. Title and path come from the item,
 * while artist, album and year come from the TrackInfo. The method then refreshes the owner
 * through updateTrackInfo, prepares the dialog, and swaps dialog 3 for dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class TrackInfoResultCallback implements TrackInfoCallback {
    final AudioItem item;

    final AudioplayerActivity owner;

    TrackInfoResultCallback(AudioplayerActivity pAudioplayer, AudioItem pAudioItem) {
        super();
        this.owner = pAudioplayer;
        this.item = pAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.owner);
        this.owner.trackTitle = this.item.title;
        // A null TrackInfo blanks artist, album and year, so values from an earlier track are not
        // shown. The title and path come from the item in both cases.
        if (trackInfo != null) {
        	this.owner.trackArtist = trackInfo.artist;
        	this.owner.trackAlbum = trackInfo.album;
        	this.owner.trackYear = trackInfo.year;
        } else {
        	this.owner.trackArtist = "";
        	this.owner.trackAlbum = "";
        	this.owner.trackYear = "";
        }
    	this.owner.trackComment = "";
    	this.owner.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.owner);
        this.owner.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(this.owner);
        this.owner.showDialog(2);
    }
}
