/*
 * Callback contract that receives a task's result once it has finished.
 */
package com.calratix.util;

public interface AsyncTaskCompleteListener<T> {
	public void onTaskComplete(T result);
}
