/*
 * Remote-config completion callback that keeps a reference to MainActivity; its onComplete ignores
 * the finished task, so a completed fetch triggers no work through this listener.
 */
package com.talrator.hritik.bluelightfilter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class CompletionListener implements OnCompleteListener<Void> {
    final MainActivity activity;
    FirebaseRemoteConfig source;

    CompletionListener(MainActivity activity, FirebaseRemoteConfig source) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // No action on completion.
    }

}
