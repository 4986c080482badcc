package com.welmera.yeexm.service;

/**
 * Contract for location sources that can be started, stopped and cleared.
 */
public interface LocationInterface {
	 
	  // Start getting location
	  public void startLocation();
	  
	  // Stop getting location
	  public void stopLocation();
	  
	  public void clearLocation();
}
