/*
 * A single process-wide Observable that relays each connectivity result from NetworkChangeReceiver
 * to the observers registered on it.
 */
package de.dorderia.nwzplus.helper;

import android.util.Log;

import java.util.Observable;

public class NetworkObservable extends Observable {

  private static NetworkObservable instance = null;

  public synchronized static NetworkObservable getInstance() {
    if (instance == null) {
      instance = new NetworkObservable();
      Log.v("NWZPlus", "NetworkObservable instance created");
    }

    Log.v("NWZPlus", "NetworkObservable getInstance");
    return instance;
  }

  private NetworkObservable() {
    // Exists only to defeat instantiation.
  }

  /**
   * notifyObservers only informs observers after setChanged, so both calls run under one lock, and
   * each update reaches every observer.
   */
  public void update(Boolean connected) {
    synchronized (this) {
      setChanged();
      notifyObservers(connected);
    }
  }
}
