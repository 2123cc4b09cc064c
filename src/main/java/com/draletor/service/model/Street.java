package com.draletor.service.model;

/**
 * Street entry with an id, shown in lists by its Name.
 */
public class Street {

	public int Id;

	public String Name;

	@Override
	public String toString() {
		return Name;
	}

}
