package com.mivorio.dev304875.app305576;

final class FeedRefreshOnDoneListenerTwo implements OnDoneListener {

  final Rss46060 rss;

  /**
   * Creates a new FeedRefreshOnDoneListenerTwo instance.
   *
   * @param rss The Rss instance.
   */
  FeedRefreshOnDoneListenerTwo(Rss46060 rss) {
    this.rss = rss;
  }

  // OnDoneListener implementation
  @Override
  public final void onDone() {
    rss.refresh(true);
  }
}
