package com.mivorio.dev304875.app305576;

final class FeedRefreshOnDoneListenerThree implements OnDoneListener {

  final Rss46061 rss;

  /**
   * Creates a new FeedRefreshOnDoneListenerThree instance.
   *
   * @param rss The Rss instance.
   */
  FeedRefreshOnDoneListenerThree(Rss46061 rss) {
    this.rss = rss;
  }

  // OnDoneListener implementation
  @Override
  public final void onDone() {
    rss.refresh(true);
  }
}
