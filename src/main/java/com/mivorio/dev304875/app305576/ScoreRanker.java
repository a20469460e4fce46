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

  ScoreRanker(ActivityChooserModel activitychoosermodel)
  {
    owner = activitychoosermodel;
    scores = new HashMap();
  }

  @Override
  public final void rank(List activities, List historicalRecords)
  {
    // Weights are reset so earlier rank calls never accumulate. Activities sharing a package name
    // collide in the map, and only the last one scored gets weight.
    Map map = scores;
    map.clear();
    int l = activities.size();
    for(int i = 0; i < l; i++)
    {
      ScoredApp activityresolveinfo = (ScoredApp)activities.get(i);
      activityresolveinfo.weight = 0.0F;
      map.put(activityresolveinfo.activity.activityInfo.packageName, activityresolveinfo);
    }

    // Newest records first; each further match counts 5% less.
    int i1 = historicalRecords.size() - 1;
    float f = 1.0F;
    for(; i1 >= 0; i1--)
    {
      ActivityTimeWeight b = (ActivityTimeWeight)historicalRecords.get(i1);
      ScoredApp activityresolveinfo1 = (ScoredApp)map.get(b.activity.getPackageName());
      if(activityresolveinfo1 != null)
      {
        // The factor decays only on matching records: 1.0, 0.95, 0.9025 and so on.
        float f3 = activityresolveinfo1.weight;
        activityresolveinfo1.weight = b.weight * f + f3;
        f = 0.95F * f;
      }
    }

    // The order comes from ScoredApp's own comparison.
    Collections.sort(activities);
  }
}
