package com.mivorio.dev304875.app305576;

import java.util.List;

/**
 * Orders the chooser's activities by the history records.
 */
interface Ranker {
	void rank(List activities, List historicalRecords);
}
