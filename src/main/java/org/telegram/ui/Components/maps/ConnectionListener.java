/*
 * Callback pair reporting whether a location service connection succeeded or failed.
 */
package org.telegram.ui.Components.maps;

public interface  ConnectionListener {
    void onConnected();

    void onConnectionFailed();
}
