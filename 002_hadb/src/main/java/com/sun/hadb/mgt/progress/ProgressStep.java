/*
 * Contract for a weighted step whose completion is reported in percent.
 */
package com.sun.hadb.mgt.progress;

public interface ProgressStep {
	
	String getId();
	
	int getProgress(); // in %

	void setProgress(int progress); // in %

	int getWeight();
}
