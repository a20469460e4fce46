package com.mivorio.dev304875.app305576;

final class FeedRefreshOnDoneListener implements OnDoneListener {

  final Rss46059 rss;

  /**
   * Creates a new FeedRefreshOnDoneListener instance.
   *
   * @param rss The Rss instance.
   */
  FeedRefreshOnDoneListener(Rss46059 rss) {
    this.rss = rss;
  }

  // OnDoneListener implementation
  @Override
  public final void onDone() {
    rss.refresh(true);
  }
}
