/*
 * Runnable that replaces dialog 3 with dialog 2, showing only the item's title and file name, with
 * artist, album, year and comment blanked.
 */
package com.brirenex.lgudaraayuofln;

final class ResetTrackInfoTask implements Runnable {
	
	final AudioplayerActivity owner;
	
	final AudioItem item;
	
	ResetTrackInfoTask(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(owner);			
		AudioplayerActivity.prepareTrackInfoDialog(owner);
		// The dialog is prepared before these fields are reset. updateTrackInfo then runs on the
		// new values before showTrackInfo is set.
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackComment = "";
		owner.trackFileName = item.fileName;
		AudioplayerActivity.updateTrackInfo(owner);
		owner.showTrackInfo = true;
		owner.showDialog(2);
	}
	
}
