package com.mivorio.dev304875.app305576;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Data model for choosing an activity that handles a given {@link Intent}.
 * The activities found for the intent are ordered by the recorded history of
 * earlier choices, which is kept per history file name.
 */
class ActivityChooserModel extends DataSetObservable {

    /**
     * Factory for creating chooser models.
     * 
     * <p>
     * The history file name dictates what model gets created. Models assigned
     * to files are cached and never get garbage collected.
     * </p>
     * 
     * @param context Context for resolving resources.
     * @param historyFileName The history file name.
     * @return The model.
     */
    public static ActivityChooserModel get(Context context, String historyFileName) {
        // One model per history file name. It is created under instanceLock so concurrent callers
        // share the same instance.
        synchronized (instanceLock) {
	        ActivityChooserModel dataModel = modelsByHistoryFile.get(historyFileName);
	        if (dataModel == null) {
	            dataModel = new ActivityChooserModel(context, historyFileName);
	            modelsByHistoryFile.put(historyFileName, dataModel);
	        }
	        synchronized (dataModel.dataLock) {
		        // Schedules at most one history task until a write sets canReadHistory again. An
		        // empty file name skips the task but still marks the read as started.
		        if (dataModel.canReadHistory && dataModel.canWriteHistory) {
		            dataModel.canReadHistory = false;
		            dataModel.readHistoryStarted = true;
		            if (!TextUtils.isEmpty(dataModel.historyFileName)) {
		            	executor.execute(new HistoryReader(dataModel));
		            }
		        }
	        }
	        return dataModel;
        }
    }

    static final String TAG = ActivityChooserModel.class.getSimpleName();

    // Models cached by history file name.
    private static final Map<String, ActivityChooserModel> modelsByHistoryFile = new HashMap<String, ActivityChooserModel>();

    private Intent intent;

    private final List<ScoredApp> activities = new ArrayList<ScoredApp>();

    private ChooseActivityListener listener;

    final Object dataLock = new Object();

    private final static Object instanceLock;
    static {
        instanceLock =  new Object();
    }

    final String historyFileName;

    private Ranker policy;

    final List<ActivityTimeWeight> historyRecords = new ArrayList<ActivityTimeWeight>();

    /**
     * Cap on historyRecords; trimHistory drops the oldest records beyond it.
     */
    private int historySize = 50;

    /**
     * Flag whether it is allowed to read historical data.
     */
    private boolean canReadHistory = true;

    /**
     * Flag whether we started reading the historical data.
     */
    private boolean readHistoryStarted = false;
    /**
     * Flag whether it is allowed to write historical data.
     */
    boolean canWriteHistory = true;

    /**
     * One thread runs all history tasks in the order they are submitted.
     */
    private static final Executor executor;
    static {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Context for accessing resources.
     */
    final Context context;

    /**
     * Handler bound to the thread that created the model.
     */
    final Handler handler;

    private ActivityChooserModel(Context context, String historyFileName) {
        policy = new ScoreRanker(this);
    	// Binds to the calling thread's looper, so the model must be created on a thread that has
    	// one.
    	handler = new Handler();
        this.context = context.getApplicationContext();
        // Appends ".xml" when it is missing, so "share" becomes "share.xml". Null or empty names
        // are kept as they are.
        if (!TextUtils.isEmpty(historyFileName)
                && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }

    public final int getActivityCount() {
        synchronized (dataLock) {
            return activities.size();
        }
    }

    /**
     * Matches by identity and does not take dataLock. Returns -1 when the activity is not found.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List<ScoredApp> activities = this.activities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            ScoredApp currentActivity = activities.get(i);
            if (currentActivity.activity == activity) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (dataLock) {
            return activities.get(index).activity;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (dataLock) {
            // Passing the same instance does nothing. An empty list (a null intent, or one that no
            // activity handles) is notified directly, because sortActivities skips empty lists.
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            activities.clear();
            if (this.intent != null) {
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                        this.intent, 0);
                final int resolveInfoCount = resolveInfos.size();
                for (int i = 0; i < resolveInfoCount; i++) {
                    ResolveInfo resolveInfo = resolveInfos.get(i);
                    activities.add(new ScoredApp(this, resolveInfo));
                }
                sortActivities();
            }
            if (activities.isEmpty()) {
                notifyChanged();
            }
        }
    }

    /**
     * index must be valid. Returns a copy of the intent aimed at the chosen component, or null
     * when the listener handled the choice.
     */
    public final Intent chooseActivity(int index) {
        ScoredApp chosenActivity = activities.get(index);
        ComponentName chosenName = new ComponentName(
                chosenActivity.activity.activityInfo.packageName,
                chosenActivity.activity.activityInfo.name);
        Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(chosenName);
        // The listener may take over the choice; it is then not recorded.
        if (listener != null) {
            final Intent choiceIntentCopy = new Intent(choiceIntent);
            final boolean handled = listener.onChooseActivity();
            if (handled) {
                return null;
            }
        }
        // Each choice the listener does not handle adds a history record of weight 1.
        addHistoricalRecord(new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0f));
        return choiceIntent;
    }

    public final void setOnChooseActivityListener(
            ChooseActivityListener listener) {
        this.listener = listener;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (dataLock) {
            if (!activities.isEmpty()) {
                return activities.get(0).activity;
            }
        }
        return null;
    }

    public final void setDefaultActivity(int index) {
        ScoredApp newDefaultActivity = activities.get(index);
        ScoredApp oldDefaultActivity = activities.get(0);
        final float weight;
        if (oldDefaultActivity != null) {
            // Add a record with weight enough to boost the chosen at the top.
            weight = oldDefaultActivity.weight - newDefaultActivity.weight
                    + 5;
        } else {
            weight = 1.0f;
        }
        ComponentName defaultName = new ComponentName(
                newDefaultActivity.activity.activityInfo.packageName,
                newDefaultActivity.activity.activityInfo.name);
        addHistoricalRecord(new ActivityTimeWeight(defaultName, System.currentTimeMillis(), weight));
    }

    final void sortActivities() {
        synchronized (dataLock) {
            if (this.policy != null && !this.activities.isEmpty()) {
                // The ranker gets a read-only view of the history. Observers are notified only
                // after a ranking has run.
                this.policy.rank(this.activities, Collections.unmodifiableList(this.historyRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Adds a record, trims the history, schedules a write and re-ranks. It throws if get() never
     * started a history read for this model.
     */
    private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
        synchronized (dataLock) {
            final boolean added = historyRecords.add(historicalRecord);
            if (added) {
                canWriteHistory = true;
                trimHistory();
                synchronized (dataLock) {
                    if (!readHistoryStarted) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // canWriteHistory was set just above, so a write is always scheduled, and
                    // reading is re-armed.
                    if (canWriteHistory) {
                        canWriteHistory = false;
                        canReadHistory = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                        	executor.execute(new HistoryWriter(this));
                        }
                    }
                }
                sortActivities();
            }
            return added;
        }
    }

    /**
     * Removes the oldest records from the front. For example, 53 records with a cap of 50 removes
     * 3.
     */
    final void trimHistory() {
        final List<ActivityTimeWeight> historyRecords = this.historyRecords;
        final int recordCount = historyRecords.size();
        int oversizeBy = recordCount - historySize;
        if (oversizeBy <= 0) {
            return;
        }
        canWriteHistory = true;
        for (int i = 0; i < oversizeBy; i++) {
            historyRecords.remove(0);
        }
    }
}
