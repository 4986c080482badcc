/*
 * Ascending Integer order; a null element makes compare throw NullPointerException when it is
 * unboxed.
 */
package com.welmera.yeexm.trace;

import java.util.Comparator;

/**
 * Orders accuracies (metres) from the best, i.e. the smallest, to the worst.
 */
public class SortAccurary implements Comparator<Integer> {

	@Override
	public int compare(Integer lhs, Integer rhs) {
		return lhs.compareTo(rhs);
	}
}
