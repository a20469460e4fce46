/*
 * When run, calls trimHistory and then sortActivities on the reader's owner, so the sort always
 * follows the trim.
 */
package com.mivorio.dev304875.app305576;

final class RefreshRunnable implements Runnable {
	final HistoryReader reader;

	RefreshRunnable(HistoryReader reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		reader.owner.trimHistory();
		reader.owner.sortActivities();
	}
}
