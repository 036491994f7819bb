/*
 * Plain holder for a list of Groups; having no setter, callers fill the returned list in place.
 */
package com.peltevio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity groups of the followed users; the list exists from construction.
 */
public class Activities {
	private List<Groups> groups = new ArrayList<Groups>();

	public List<Groups> getGroups() {
		return groups;
	}
}
