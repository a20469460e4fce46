package com.mivorio.dev304875.app305576;

final class Rss46061RefreshListener implements OnDoneListener {

  final Rss46061 rss;

  /**
   * Creates a new Rss46061RefreshListener instance.
   *
   * @param rss The Rss instance.
   */
  Rss46061RefreshListener(Rss46061 rss) {
    this.rss = rss;
  }

  // OnDoneListener implementation
  @Override
  public final void onDone() {
    rss.refresh(true);
  }
}
