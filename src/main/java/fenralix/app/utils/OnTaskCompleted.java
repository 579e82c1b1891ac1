/*
 * Single no-argument callback for signalling that a task has completed.
 */
package fenralix.app.utils;

public interface OnTaskCompleted {
	void onTaskCompleted();
}
