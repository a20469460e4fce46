package com.mivorio.dev304875.app305576;

/**
 * Lets a caller take over a choice; returning true means it was handled and is not recorded.
 */
interface ChooseActivityListener {
	boolean onChooseActivity();
}
