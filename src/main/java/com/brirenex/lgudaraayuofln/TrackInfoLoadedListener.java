/*
 * Receives loaded track information and copies it, with the item's title and description, into the
 * owning activity's track fields, then refreshes them and swaps dialog 3 for dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class TrackInfoLoadedListener
		implements TrackInfoCallback {
	
	/** The track whose information is shown. */
	final AudioItem item;
	
	final AudioplayerActivity owner;
	
	/**
	  * Creates a {@code TrackInfoLoadedListener} with a given {@code AudioItem}.
	 */
	TrackInfoLoadedListener(AudioplayerActivity owner,
			final AudioItem item) {
		
		this.owner = owner;
		this.item  = item;
		
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo track_info) {
		
		owner.removeDialog(3);
		
		AudioplayerActivity.finishTrackInfoLoading(owner);
		
		owner.trackTitle = item.title;
		
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if (track_info != null) {
			
			owner.trackArtist = track_info.artist;
			
			owner.trackAlbum = track_info.album;
			
			owner.trackYear = track_info.year;
			
		} else {
			
			owner.trackArtist = "";
			
			owner.trackAlbum = "";
			
			owner.trackYear = "";
			
		}
		
		// The comment field is cleared on both branches, since nothing from TrackInfo is copied
		// into it.
		owner.trackComment = "";
		
		owner.trackDescription = item.description;
		
		AudioplayerActivity.updateTrackInfo(owner);
		
		owner.showTrackInfo = true;
		
		AudioplayerActivity.prepareTrackInfoDialog(owner);
		
		owner.showDialog(2);
		
	}
	
}
