package com.sun.hadb.mgt.progress;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * a special step that keep track of some subtasks, that is substeps
 */
public class ProgressPlan implements ProgressStep, Iterable<ProgressStep> {

	/**
	 * construct a new coordinator for managing substeps; the weight of the plan itself
	 * affects progress of the super-step
	 *
	 * @param id the id of the plan
	 * @param weight the weight of the plan itself for  super-steps
	 */
	public ProgressPlan(final String id, final int weight) {
		this.id = id;
		this.weight = weight;
	}

	/**
	 * adds a (sub-)step to this plan;
	 */
	public void addStep(ProgressStep step) {
		// Reusing an id replaces the earlier step but keeps its original position in iteration
		// order.
		ProgressStep previous = steps.put(step.getId(), step);
		if (previous instanceof ProgressPlan) {
			plans.remove(previous);
		}
		if (step instanceof ProgressPlan) {
			ProgressPlan plan = (ProgressPlan) step;
			plans.add(plan);
		}
	}

	/**
	 * progress is calculated from substeps;
	 */
	public void setProgress(int value) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.sun.hadb.mgt.progress.ProgressStep#getWeight()
	 */
	public int getWeight() {
		return weight;
	}

	/* (non-Javadoc)
	 * @see com.sun.hadb.mgt.progress.ProgressStep#getId()
	 */
	public String getId() {
		return id;
	}

	/**
	 * sets the progress of a substep; returns true if successful; if neither this plan nor any of its
	 * sub-plans contains a substep with the given id, it will answer false.
	 */
	public boolean setProgress(String id, int value) {
		// Direct substeps are searched first, then sub-plans depth-first in the order they were
		// added. The first match wins.
		ProgressStep step = steps.get(id);
		if (step == null) {
			for (ProgressPlan plan : plans) {
				if (plan.setProgress(id, value)) {
					return true;
				}
			}
			return false;
		}
		// Throws UnsupportedOperationException when the id names a plan rather than a plain step.
		step.setProgress(value);
		return true;
	}

	/**
	 * iterates through the substeps
	 */
	public Iterator<ProgressStep> iterator() {
		return steps.values().iterator();
	}

	/* (non-Javadoc)
	 * @see com.sun.hadb.mgt.progress.ProgressStep#getProgress()
	 */
	public int getProgress() {
		// This is a weighted average, with each step clamped to 0..100 and rounded down. For
		// example, weights 1 and 3 at 100% and 20% give 160*100/400 = 40. An empty plan, or all
		// weights zero, gives 0.
		int totalWeight = 0;
		int totalProgress = 0;
		for (ProgressStep step : this) {
			int weight = step.getWeight();
			totalWeight += weight * 100;
			int progress = step.getProgress();
			if (progress > 100) {
				progress = 100;
			}
			else if (progress < 0) {
				progress = 0;
			}
			totalProgress += progress * weight;
		}
		if (totalWeight == 0) {
			return 0;
		}
		return totalProgress * 100 /totalWeight;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	List<ProgressPlan> getSubPlans() {
		return plans;
	}

	/**
	 * Only direct substeps are searched. Returns null when the id is absent or names a plain step.
	 */
	public ProgressPlan getPlan(String planId) {
		ProgressStep step = steps.get(planId);
		if (step instanceof ProgressPlan) {
			return (ProgressPlan) step;
		}
		return null;
	}

	public String toString() {
		return "{" + id + ", steps = " + steps + "}";
	}

	private final Map<String, ProgressStep> steps = new LinkedHashMap<String, ProgressStep>(); // use linked map to keep order
	private final List<ProgressPlan> plans = new LinkedList<ProgressPlan>();
	private final String id;
	private final int weight;
}
