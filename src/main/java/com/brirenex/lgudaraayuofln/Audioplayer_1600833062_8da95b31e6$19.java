/*
 * Removes dialog 3 and shows a long toast from the unable_to_get_track_info string resource.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600833062_8da95b31e6$19 implements Runnable
{
	final AudioplayerActivity activity;

	Audioplayer_1600833062_8da95b31e6$19(AudioplayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
