package com.evvivo.architect.plugin;

/**
 * Holds per-target data for Plugin.update; the fields are public, so plugins can read them.
 */
public class RecognizedTarget {
	
	/** Name of recognized target */
	public String name;
	
	/** Model view matrix */
	public float[] modelView;
	
	/** Projection matrix */
	public float[] projection;
	
	/** Distance to target */
	public int distanceToTarget;
}
