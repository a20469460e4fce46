/*
 * Wraps an input stream so that skip loops until the requested count is skipped or end of stream
 * is hit, falling back to one-byte reads when the wrapped skip returns zero.
 */
package com.mivorio.dev304875.app305576;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class FullySkippingInputStream extends FilterInputStream {
  public FullySkippingInputStream(InputStream stream) {
    super(stream);
  }

  @Override
  public final long skip(long count) throws IOException {
    long totalSkipped;
    for(totalSkipped = 0L; totalSkipped < count; ) {
      long skipped = this.in.skip(count - totalSkipped);
      if(skipped == 0L) {
        // skip() may return 0 before the end; read a byte to detect EOF.
        if(this.read() < 0) {
          break;
        }

        // The byte taken by read is counted as skipped so the loop keeps moving.
        skipped = 1L;
      }

      totalSkipped += skipped;
    }

    return totalSkipped;
  }
}
