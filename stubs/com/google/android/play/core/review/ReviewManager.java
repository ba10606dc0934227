// Stand-in for Google Play In-App Review: a review flow can be had where the Play Store app is
// installed; launching it completes at once, as the real one does once Play has shown (or
// skipped) its review card, which it never reports.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return Task.forResult(new ReviewInfo());
        } catch (PackageManager.NameNotFoundException e) {
            return Task.forException(new IllegalStateException("Play Store not available"));
        }
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forResult(null);
    }
}
