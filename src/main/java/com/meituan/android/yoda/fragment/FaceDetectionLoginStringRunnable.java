package com.meituan.android.yoda.fragment;

/**
 * Runnable holding two strings that are fixed when it is created. Each run passes both strings to
 * notifyYodaResponse on the owner.
 */
final class FaceDetectionLoginStringRunnable implements Runnable {
    private final FaceDetectionLoginFragment owner;
    private final String firstText;
    private final String secondText;

    private FaceDetectionLoginStringRunnable(FaceDetectionLoginFragment owner, String firstText, String secondText) {
        this.owner = owner;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public static Runnable create(FaceDetectionLoginFragment owner, String firstText, String secondText) {
        return new FaceDetectionLoginStringRunnable(owner, firstText, secondText);
    }

    @Override
    public void run() {
        // The order must match create(): firstText first, then secondText. Swapping them at the
        // call site swaps them here.
        this.owner.notifyYodaResponse(this.firstText, this.secondText);
    }
}
