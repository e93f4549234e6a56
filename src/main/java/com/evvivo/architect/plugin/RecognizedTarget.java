package com.evvivo.architect.plugin;

/**
 * Holds per-target data for Plugin.update; this class gives no accessors, so the fields cannot be
 * read from outside.
 */
public class RecognizedTarget {
	
	/** Name of recognized target */
	private String name;
	
	/** Model view matrix */
	private float[] modelView;
	
	/** Projection matrix */
	private float[] projection;
	
	/** Distance to target */
	private int distanceToTarget;
}
