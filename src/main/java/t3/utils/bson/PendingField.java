/*
 * Pairs a document node with its GroupNode spec, along with package-visible read and write
 * counters and a done flag that markDone sets.
 */
package t3.utils.bson;

import utils.document.GroupNode;
import utils.document.DocumentNode;

class PendingField {
	DocumentNode field;
	GroupNode spec;
	int readCount = 0;
	int writeCount = 0;
	boolean done;
	PendingField(DocumentNode field, GroupNode spec) {
		this.field = field;
		this.spec = spec;
		this.done = false;
	}
	public void markDone() {
		this.done = true;
	}
}
