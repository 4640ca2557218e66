package com.brirenex.lgudaraayuofln;

/**
  * Shows the track information dialog for a given {@code AudioItem}
  * without any loaded track information.
  */
final class TrackReadyRunnable implements Runnable {
	
	/** The track whose information is shown. */
	final AudioItem item;
	
	final AudioplayerActivity owner;
	
	/**
	  * Creates a {@code TrackReadyRunnable} with a given {@code AudioItem}.
	 */
	TrackReadyRunnable(AudioplayerActivity owner,
			final AudioItem item) {
		
		this.owner = owner;
		this.item  = item;
		
	}
	
	@Override
	public final void run() {
		
		// Used when no track information is loaded. It shows dialog 2 with only title and
		// description.
		owner.removeDialog(3);
		
		AudioplayerActivity.finishTrackInfoLoading(owner);
		
		// Unlike TrackInfoLoadedListener, the dialog is prepared here before the fields are
		// filled.
		AudioplayerActivity.prepareTrackInfoDialog(owner);
		
		owner.trackTitle = item.title;
		
		owner.trackArtist = "";
		
		owner.trackAlbum = "";
		
		owner.trackYear = "";
		
		owner.trackComment = "";
		
		owner.trackDescription = item.description;
		
		AudioplayerActivity.updateTrackInfo(owner);
		
		owner.showTrackInfo = true;
		
		owner.showDialog(2);
		
	}
	
}
