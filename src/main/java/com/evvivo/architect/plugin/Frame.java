package com.evvivo.architect.plugin;

/**
 * A camera frame, as handed to Plugin.cameraFrameAvailable.
 */
public class Frame {
}
