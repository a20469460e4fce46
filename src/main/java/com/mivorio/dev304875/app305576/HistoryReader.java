package com.mivorio.dev304875.app305576;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads the chooser's history file on the model's executor, merges it with the records in memory
 * and posts the trim and sort to the model's handler.
 */
final class HistoryReader implements Runnable {
	final ActivityChooserModel owner;

	HistoryReader(ActivityChooserModel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		List<ActivityTimeWeight> records = new ArrayList<ActivityTimeWeight>();
		FileInputStream in = null;
		try {
			in = owner.context.openFileInput(owner.historyFileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
					ActivityTimeWeight record = new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
							Long.parseLong(parser.getAttributeValue(null, "time")),
							Float.parseFloat(parser.getAttributeValue(null, "weight")));
					// A record without a component would break the ranking.
					if (record.activity != null) {
						records.add(record);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// No history yet.
		} catch (XmlPullParserException e) {
			Log.e(ActivityChooserModel.TAG, "Error reading history file " + owner.historyFileName, e);
		} catch (IOException e) {
			Log.e(ActivityChooserModel.TAG, "Error reading history file " + owner.historyFileName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		synchronized (owner.dataLock) {
			// File records come first (older), records added in memory after them; equal records once.
			LinkedHashSet<ActivityTimeWeight> merged = new LinkedHashSet<ActivityTimeWeight>(records);
			merged.addAll(owner.historyRecords);
			owner.historyRecords.clear();
			owner.historyRecords.addAll(merged);
		}
		owner.handler.post(new RefreshRunnable(this));
	}
}
