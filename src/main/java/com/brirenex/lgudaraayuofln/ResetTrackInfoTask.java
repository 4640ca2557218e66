package com.brirenex.lgudaraayuofln;

final class ResetTrackInfoTask implements Runnable {
	
	final Audioplayer_1600830488_dd245216ed owner;
	
	final AudioItem item;
	
	ResetTrackInfoTask(Audioplayer_1600830488_dd245216ed owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Shows dialog 2 with the item's title and file name and all other fields blank. The info
		// dialog is prepared before the fields are set.
		owner.removeDialog(3);
		Audioplayer_1600830488_dd245216ed.finishTrackInfoLoading(owner);			
		Audioplayer_1600830488_dd245216ed.prepareTrackInfoDialog(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoFileName = item.fileName;
		Audioplayer_1600830488_dd245216ed.updateTrackInfo(owner);
		owner.infoReady = true;
		owner.showDialog(2);
	}
	
}
