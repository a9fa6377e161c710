/*
 * Callbacks VideoController sends to the view that is currently playing. Only
 * getVideoContainerView must be implemented. Its result is stored as an AspectRatioFrameLayout
 * that hosts the video surface, so it must be one.
 */
package org.telegram.ui.discover.video;

import android.widget.FrameLayout;

public interface VideoControllerDelegate {

    default void updatePlayerPosition(long duration, long current){};

    default void updateVolumeState(VideoController.VolumeState volumeState){};

    default void playError(){};

    default void release(){};

    <T extends FrameLayout> T getVideoContainerView();

    default void playLoading(boolean isComplete) {};
}
