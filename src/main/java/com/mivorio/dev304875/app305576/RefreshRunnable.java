package com.mivorio.dev304875.app305576;

final class RefreshRunnable implements Runnable {
	final AdHost host;

	RefreshRunnable(AdHost host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.owner.trimHistory();
		host.owner.sortActivities();
	}
}
