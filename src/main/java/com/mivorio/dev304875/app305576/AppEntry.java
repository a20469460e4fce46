/*
 * Plain data holder tied to its owning AppRecord; strings start empty and entries starts as an
 * empty list, so none is null after construction.
 */
package com.mivorio.dev304875.app305576;

import java.util.ArrayList;
import java.util.List;

final class AppEntry {
	
	final AppRecord owner;
	String label;
	String packageName;
	String className;
	String iconUri;
	List entries;
	
	AppEntry(AppRecord o) {
		this.owner = o;
		this.label = "";
		this.packageName = "";
		this.className = "";
		this.iconUri = "";
		this.entries = new ArrayList();
	}
}
