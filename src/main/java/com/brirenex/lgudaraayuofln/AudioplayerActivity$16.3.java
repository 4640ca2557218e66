package com.brirenex.lgudaraayuofln;

/**
 * Results go to access$3300 with the item. Errors only store their message.
 */
final class AudioplayerActivity$16 implements AudioCallbacks.ResultCallback {
  final /* synthetic */ AudioplayerActivity this$0;
  final /* synthetic */ AudioItem val$item;

 AudioplayerActivity$16(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem) 
  {
    this.this$0 = paramAudioplayerActivity;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onResult(TrackResult resultItem)
  {
    AudioplayerActivity.access$3300(this.this$0, this.val$item, resultItem);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep the message; any other code is ignored.
    if ((code == -3) || (code == -1))
      this.this$0.trackErrorMessage = message;
  }
}
