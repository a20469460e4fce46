package com.mivorio.dev304875.app305576;

final class Rss46060RefreshListener implements OnDoneListener {

  final Rss46060 rss;

  /**
   * Creates a new Rss46060RefreshListener instance.
   *
   * @param rss The Rss instance.
   */
  Rss46060RefreshListener(Rss46060 rss) {
    this.rss = rss;
  }

  // OnDoneListener implementation
  @Override
  public final void onDone() {
    rss.refresh(true);
  }
}
