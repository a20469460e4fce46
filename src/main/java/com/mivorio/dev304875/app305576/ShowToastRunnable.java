package com.mivorio.dev304875.app305576;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {

  final RssService service;
  String message;

  /**
   * Creates a new ShowToastRunnable instance.
   *
   * @param service The service used as the toast context.
   * @param message The toast message to display.
   */
  public ShowToastRunnable(RssService service, String message) {
    this.service = service;
    this.message = message;
  }

  @Override
  public final void run() {
    Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
  }
}
