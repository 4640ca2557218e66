package com.brirenex.lgudaraayuofln;

/**
  * Shows the track information dialog for a given {@code AudioItem}
  * without any loaded track information.
  */
final class TrackReadyRunnable implements Runnable {
	
	/** The track whose information is shown. */
	final AudioItem item;
	
	final Audioplayer_1600838302_66b8231ec8 owner;
	
	/**
	  * Creates a {@code TrackReadyRunnable} with a given {@code AudioItem}.
	 */
	TrackReadyRunnable(Audioplayer_1600838302_66b8231ec8 owner,
			final AudioItem item) {
		
		this.owner = owner;
		this.item  = item;
		
	}
	
	@Override
	public final void run() {
		
		// Used when no track information is loaded. It shows dialog 2 with only title and
		// description.
		owner.removeDialog(3);
		
		owner.clearTrackInfo();
		
		// Unlike TrackInfoLoadedListener, the dialog is prepared here before the fields are
		// filled.
		owner.prepareTrackDialog();
		
		owner.trackTitle = item.title;
		
		owner.trackArtist = "";
		
		owner.trackAlbum = "";
		
		owner.trackYear = "";
		
		owner.trackComment = "";
		
		owner.trackDescription = item.description;
		
		owner.updateTrackFields();
		
		owner.trackInfoShown = true;
		
		owner.showDialog(2);
		
	}
	
}
