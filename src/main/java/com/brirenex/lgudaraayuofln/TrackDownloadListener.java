package com.brirenex.lgudaraayuofln;

/**
  * A {@code ResultCallback} that will be called when
  * the requested track has been loaded or has failed.
  */
final class TrackDownloadListener
		implements AudioCallbacks.ResultCallback {
	
	/** The requested track. */
	final AudioItem item;
	
	final AudioplayerActivity owner;
	
	/**
	  * Creates a {@code TrackDownloadListener} with a given {@code AudioItem}.
	 */
	TrackDownloadListener(AudioplayerActivity owner,
			final AudioItem item) {
		
		this.owner = owner;
		this.item  = item;
		
	}
	
	@Override
	public final void onResult(final TrackResult track_result) {
		
		// Each listener is bound to one item, so the owner learns which track this result belongs
		// to.
		AudioplayerActivity.handleTrackResult(owner, item, track_result);
		
	}
	
	@Override
	public final void onError(final String message, final int errorCode) {
		
		// Only the error codes -3 and -1 keep their message.
		switch (errorCode) {
		case -3:
		case -1: {
			
			// The message is only stored here. Any later -3 or -1 error replaces it.
			owner.errorMessage = message;
			
		}}
		
	}
	
}
