package com.talrator.hritik.bluelightfilter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion callback for a task with no result. It ignores both success and failure.
 */
class CompletionListener implements OnCompleteListener<Void> {
    final MainActivity activity;
    com.google.firebase.remoteconfig.FirebaseRemoteConfig source;

    CompletionListener(MainActivity activity, com.google.firebase.remoteconfig.FirebaseRemoteConfig source) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // No action on completion.
    }

}
