/*
 * Ranks the candidate activities by usage history. Each activity's weight is reset to zero and
 * indexed by package name. Historical records are then added from newest to oldest, with a
 * decaying factor, before the list is sorted.
 */
package com.mivorio.dev304875.app305576;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ScoreRanker
  implements Ranker
{
  private final Map scores;
  final ActivityChooserModel owner;

  ScoreRanker(ActivityChooserModel model)
  {
    owner = model;
    scores = new HashMap();
  }

  @Override
  public final void rank(List activities, List historicalRecords)
  {
    scores.clear();
    int count = activities.size();
    for(int i = 0; i < count; i++)
    {
      ScoredApp app = (ScoredApp)activities.get(i);
      app.weight = 0.0F;
      // Two activities with the same package name share one key, so the later one replaces the
      // earlier in the map.
      scores.put(app.activity.activityInfo.packageName, app);
    }

    // Newest records first; each further match counts 5% less.
    int i = historicalRecords.size() - 1;
    float factor = 1.0F;
    for(; i >= 0; i--)
    {
      ActivityTimeWeight record = (ActivityTimeWeight)historicalRecords.get(i);
      // The factor shrinks only when a record matches a listed activity. For example, three newest
      // matching records of weight 1 add 1 + 0.95 + 0.9025 = 2.8525. Records whose package is not
      // listed are skipped.
      ScoredApp app = (ScoredApp)scores.get(record.activity.getPackageName());
      if(app != null)
      {
        app.weight = record.weight * factor + app.weight;
        factor = 0.95F * factor;
      }
    }

    Collections.sort(activities);
  }
}
