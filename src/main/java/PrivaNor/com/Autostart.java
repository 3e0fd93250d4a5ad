/*
 * Starts testservice whenever this receiver gets any broadcast, without checking the intent's
 * action or extras.
 */
package PrivaNor.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Autostart extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent receivedIntent)
	{
		Intent intent = new Intent(context, testservice.class);
		context.startService(intent);
	}
}
