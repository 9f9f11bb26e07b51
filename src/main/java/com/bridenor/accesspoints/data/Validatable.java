package com.bridenor.accesspoints.data;

/**
 * Interface which defines methods to validate data structures.
 */
public interface Validatable {

	/**
	 * The implementing class should implement this method to validate
	 * that it is correctly populated and of use to the application.
	 * 
	 * @return True if validation complete. False on error. 
	 */
	public boolean validate();
	
}
