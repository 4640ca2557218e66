package com.brirenex.lgudaraayuofln;

/**
 * Shows the info dialog from the item alone, with artist, album, genre and comment left empty.
 * access$5500 runs here before the fields are set.
 */
final class AudioplayerActivity$18 implements Runnable {
  final /* synthetic */ AudioplayerActivity this$0;
  final /* synthetic */ AudioItem val$item;

 AudioplayerActivity$18(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayerActivity;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);

    AudioplayerActivity.access$5300(this.this$0);

    AudioplayerActivity.access$5500(this.this$0);

    this.this$0.infoTitle = this.val$item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";

    this.this$0.infoDescription = this.val$item.description;

    AudioplayerActivity.access$5100(this.this$0);

    this.this$0.trackInfoShown = true;
    this.this$0.showDialog(2);
  }
}
