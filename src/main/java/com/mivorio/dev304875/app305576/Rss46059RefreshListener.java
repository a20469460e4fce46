package com.mivorio.dev304875.app305576;

final class Rss46059RefreshListener implements OnDoneListener {

  final Rss46059 rss;

  /**
   * Creates a new Rss46059RefreshListener instance.
   *
   * @param rss The Rss instance.
   */
  Rss46059RefreshListener(Rss46059 rss) {
    this.rss = rss;
  }

  // OnDoneListener implementation
  @Override
  public final void onDone() {
    rss.refresh(true);
  }
}
