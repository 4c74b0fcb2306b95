package com.sun.hadb.mgt.progress;

/**
 * a standard step that can be reported for completion
 */
public class ProgressStepImpl implements ProgressStep {
	
	/**
	 * create a standard step with an id; may be used to report progress
	 * 
	 * @param id needed to make the report
	 * @param weight influences the progress of the enclosing step
	 */
	public ProgressStepImpl(final String id, final int weight) {
		this.id = id;
		this.weight = weight;
	}
	
	/* (non-Javadoc)
	 * @see com.sun.hadb.mgt.progress.ProgressStep#getId()
	 */
	public String getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.sun.hadb.mgt.progress.ProgressStep#getProgress()
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Progress only rises: lower values are ignored, and the result stays within 0..100. For
	 * example, at 40, setProgress(30) keeps 40 and setProgress(150) gives 100.
	 */
	public void setProgress(int newProgress) {
		if (newProgress > progress) {
			progress = newProgress;
		}
		if (progress > 100) {
			progress = 100;
		}
		else if (progress < 0) {
			progress = 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.sun.hadb.mgt.progress.ProgressStep#getWeight()
	 */
	public int getWeight() {
		return weight;
	}

	public String toString() {
		return id + "(progress=" + progress +")";
	}
	
	private int progress = 0;
	private final String id;
	private final int weight;
}
