package com.evvivo.architect.plugin;

import com.evvivo.architect.ArchitectView;

/**
* Base class for Evvivo Plugins.
*/
public abstract class Plugin {
	
	private String identifier;
	
	/**
	 * Starts false, so a new plugin stays disabled until setEnabled(true) is called.
	 */
	private boolean enabled;

	private final ArchitectView architectView;
	
	/**
	 * Neither argument is checked; a null view only shows up later, as a NullPointerException in
	 * callJavaScript.
	 */
	public Plugin(String identifier, ArchitectView architectView) {
		this.identifier = identifier;
		this.architectView = architectView;
	}
	
	// ARCHITECT VIEW LOOP METHODS
	/** Used to initialize plugin. Does nothing unless overridden */
	protected void initialize() {
		
	}
	
	/** Used to pause plugin. Does nothing unless overridden */
	protected void pause() {
		
	}
	
	/** Used to resume plugin. Does nothing unless overridden */
	protected void resume(long cameraFrameDeliveryIntervalInMs) {
		
	}
	
	/** Used to destroy plugin. Does nothing unless overridden */
	protected void destroy() {
		
	}
	
	/**
	 * Defaults to false, so a plugin does not report processing colour camera frames unless a
	 * subclass overrides this to return true.
	 */
	protected boolean processesColorCameraFrames() {
		return false;
	}

	/**
	 * Receives Image Recognition tracking data.
	 * 
	 * @param targets Tracking data of image recognition
	 */
	public abstract void update(RecognizedTarget[] targets);

	/**
	 * Receives a new camera frame.
	 *
	 * @param frame the new camera frame.
	 */
	public abstract void cameraFrameAvailable(Frame frame);
	
	// OTHER STUFF
	/** Used to call JavaScript code from the plugin */
	public void callJavaScript(String method) {
		// Passes the string unchanged to the view given at construction; the field is final, so
		// every call reaches that same view.
		this.architectView.callJavascript(method);
	}
	
	// GETTER & SETTER

	/** @return the plugin identifier */
	public String getIdentifier() {
		return this.identifier;
	}

	/** @return a boolean if the plugin is enabled */
	public boolean isEnabled() {
		return this.enabled;
	}

	/** @param enabled flag to enable the plugin */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
