package com.brirenex.lgudaraayuofln;

/**
 * Fills the track info fields, then replaces dialog 3 with dialog 2.
 */
final class AudioplayerActivity$17 implements MetadataCallback {
  final /* synthetic */ AudioplayerActivity this$0;
  final /* synthetic */ AudioItem val$item;

 AudioplayerActivity$17(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem) 
{
    this.this$0 = paramAudioplayerActivity;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onInfo(TrackInfo trackInfo) 
  {
    this.this$0.removeDialog(3);

    AudioplayerActivity.access$5300(this.this$0);

    this.this$0.infoTitle = this.val$item.title;

    // Without metadata, artist, album and genre become empty strings, not null. The title and
    // description always come from the item, and the comment is always cleared.
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoGenre = trackInfo.genre;
    }
      
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
      
    this.this$0.infoComment = "";

    this.this$0.infoDescription = this.val$item.description;

    AudioplayerActivity.access$5100(this.this$0);

    this.this$0.trackInfoShown = true;

	AudioplayerActivity.access$5500(this.this$0);

    this.this$0.showDialog(2);
  }
}
