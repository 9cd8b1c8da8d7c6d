package com.galdeno;

/**
 * Three selection states; INDETERMINATE sits between SELECTED and DESELECTED.
 */
public enum Status {

	SELECTED, DESELECTED, INDETERMINATE;
}
