/*
 * Carries either a computed Result or the Exception that prevented it.
 */
package cz.mivovik.campcz.asynch.task;

public class OperationResult<T> {

	public Exception Exception;

	public Object Tag;
	
	public T Result;
	
}
