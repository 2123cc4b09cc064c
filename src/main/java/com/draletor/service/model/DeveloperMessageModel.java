package com.draletor.service.model;

/**
 * Message record whose Date arrives as raw text, not a parsed date.
 */
public class DeveloperMessageModel {
	public int Id;

	public String Text;

	public int Type;

	public String Date;
}
