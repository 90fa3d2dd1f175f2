// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): listener for a task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
