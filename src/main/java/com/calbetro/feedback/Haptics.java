/*
 * Gives a short 40 ms vibration as tactile feedback.
 */
package com.calbetro.feedback;

import android.content.Context;
import android.os.Vibrator;

public final class Haptics
{
	public static void vibrate(Context context)
	{
		((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
	}
}
