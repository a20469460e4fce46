/*
 * Keeps a bitmap and its size, and computes the axis-aligned bounding box of that size after
 * rotating by the rotation field in degrees about the centre. With rotation left at 0 the rotated
 * size equals the bitmap size.
 */
package com.mivorio.dev304875.app305576;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmapSizer {
  Bitmap bitmap;
  int width;
  int height;
  int rotatedWidth;
  int rotatedHeight;
  int rotation = 0;

  public RotatedBitmapSizer() {
    // With a null bitmap the sizes stay zero and no rotated size is computed.
    this.setBitmap(null);
  }

  final void computeRotatedSize() {
    Matrix matrix = new Matrix();
    int halfWidth = this.width / 2;
    int halfHeight = this.height / 2;
    matrix.preTranslate(-halfWidth, -halfHeight);
    matrix.postRotate(this.rotation);
    matrix.postTranslate(halfWidth, halfWidth);
    RectF bounds = new RectF(0.0F, 0.0F, this.width, this.height);
    // mapRect replaces the rectangle with the bounds of its rotated corners, so a 100 by 50 size
    // rotated 90 gives 50 by 100.
    matrix.mapRect(bounds);
    // The cast truncates any fractional bound.
    this.rotatedWidth = (int)bounds.width();
    this.rotatedHeight = (int)bounds.height();
  }

  public final void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    if(this.bitmap != null) {
      this.width = bitmap.getWidth();
      this.height = this.bitmap.getHeight();
      this.computeRotatedSize();
    }

  }
}
