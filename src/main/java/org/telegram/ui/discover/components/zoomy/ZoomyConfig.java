/*
 * Holds a single immersive-mode flag, on by default, read and changed through its getter and
 * setter.
 */
package org.telegram.ui.discover.components.zoomy;

public class ZoomyConfig {

    private boolean immersiveModeEnabled = true;

    public boolean isImmersiveModeEnabled() {
        return immersiveModeEnabled;
    }

    public void setImmersiveModeEnabled(boolean immersiveModeEnabled) {
        this.immersiveModeEnabled = immersiveModeEnabled;
    }
}
