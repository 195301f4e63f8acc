/*
 * Holds a name, value and extra triple that sorts by name alone, ignoring case by comparing
 * lowercase copies; value and extra play no part in ordering.
 */
package com.solmeno.flashimagegui;

public final class SortableEntry implements Comparable {

	String name;
	String value;
	String extra;

	@Override
	public final int compareTo(Object obj) {

		SortableEntry other = (SortableEntry) obj;

		// A null name on this entry throws IllegalArgumentException before any comparison is made.
		if (name == null)
			throw new IllegalArgumentException();

		// Case insensitive sorting
		return name.toLowerCase().compareTo(other.name.toLowerCase());

	}

	public SortableEntry(String name, String value, String extra) {

		this.name = name;
		this.value = value;
		this.extra = extra;

	}

}
