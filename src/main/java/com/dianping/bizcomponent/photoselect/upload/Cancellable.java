/*
 * Lets an upload task report its own id to its owning batch when it finishes or is cancelled.
 */
package com.dianping.bizcomponent.photoselect.upload;

// package access
interface Cancellable {
	void cancel(int taskId);
}
