/*
 * Holds a PxeTakeColorView and, when run, hands it to PxeTakeColorView.access$4600, so that call
 * can be posted as a Runnable.
 */
package com.meituan.android.uitool.plugin;

final class PxeTakeColorRunnable implements Runnable {
  private final PxeTakeColorView view;

  private PxeTakeColorRunnable(PxeTakeColorView view) {
    this.view = view;
  }

  public static Runnable create(PxeTakeColorView view) {
    return new PxeTakeColorRunnable(view);
  }

  @Override public void run() {
    // The view was fixed at creation through create, so every run of this instance acts on the
    // same view.
    PxeTakeColorView.access$4600(view);
  }
}
