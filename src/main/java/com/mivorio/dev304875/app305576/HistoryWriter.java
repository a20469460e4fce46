/*
 * Serializes the owner's history list as XML into the owner's private history file, as a Runnable
 * so the write can run apart from the caller. It copies the list under the owner's dataLock,
 * writes one historical-record element per entry with activity, time and weight attributes, then
 * closes the stream and sets canWriteHistory again under the same lock, whether or not the write
 * failed.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the chooser's history to its private file, in the tags HistoryReader reads.
 */
final class HistoryWriter implements Runnable {
	final ActivityChooserModel owner;

	HistoryWriter(ActivityChooserModel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		List<ActivityTimeWeight> records;
		synchronized (owner.dataLock) {
			// Copying under the lock lets the slow file write run without holding dataLock, and
			// later changes to the list don't affect this write.
			records = new ArrayList<ActivityTimeWeight>(owner.historyRecords);
		}
		FileOutputStream out = null;
		try {
			out = owner.context.openFileOutput(owner.historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "historical-records");
			for (ActivityTimeWeight record : records) {
				serializer.startTag(null, "historical-record");
				serializer.attribute(null, "activity", record.activity.flattenToString());
				serializer.attribute(null, "time", String.valueOf(record.time));
				serializer.attribute(null, "weight", String.valueOf(record.weight));
				serializer.endTag(null, "historical-record");
			}
			serializer.endTag(null, "historical-records");
			serializer.endDocument();
		} catch (IOException e) {
			Log.e(ActivityChooserModel.TAG, "Error writing history file " + owner.historyFileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// The written file may be read again.
			synchronized (owner.dataLock) {
				owner.canWriteHistory = true;
			}
		}
	}
}
