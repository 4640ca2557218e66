package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600830601_a345ef431e$19 implements Runnable {
	final AudioplayerActivity this$0;

	Audioplayer_1600830601_a345ef431e$19(
			final AudioplayerActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Closes dialog 3 and shows a long error toast without opening the info dialog.
	 */
	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
