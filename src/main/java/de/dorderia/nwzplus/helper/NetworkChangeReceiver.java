/*
 * On each broadcast it receives, asks NetworkUtil whether the device is connected and passes that
 * Boolean to observers through the shared NetworkObservable.
 */
package de.dorderia.nwzplus.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

  public static final String PROPNAME = "connection";
  private List<PropertyChangeListener> listener = new ArrayList<PropertyChangeListener>();

	@Override
	public void onReceive(final Context context, final Intent intent) {

    Log.v("NWZPlus", "NetworkChangeReceiver onReceive");

    Boolean connected;

    NetworkUtil.getConnectivityStatusString(context);
    connected = NetworkUtil.isConnected(context);

    // Observers get the Boolean as the notifyObservers argument on every broadcast, even when the
    // state has not changed.
    NetworkObservable.getInstance().update(connected);

	}

}
