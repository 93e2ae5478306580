/*
 * Callbacks Task invokes: Starting before the work, Completed with its outcome.
 */
package cz.mivovik.campcz.asynch.task;

 public interface ServiceEventsListener<T> {

	 void Starting();

	 void Completed(OperationResult<T> result);

 }
