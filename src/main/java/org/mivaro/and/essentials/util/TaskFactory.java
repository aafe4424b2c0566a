/*
 * Creates a SimpleTask, which starts at once because its constructor calls execute.
 */
package org.mivaro.and.essentials.util;

public class TaskFactory {
	
	public static <T> SimpleTask<T> makeSimpleTask(SimpleTask.Runner<T> runner, SimpleTask.Callback<T> callback) {
		return new SimpleTask<T>(callback, runner);
	}
	
}
