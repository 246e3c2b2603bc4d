/*
 * Observer that ends the camera flow when a result arrives. It notifies the owning fragment,
 * resets the view model session, then navigates back.
 */
package com.fenriro.sdk.camera.viewmodel;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Observer;

import com.fenriro.sdk.core.ui.ConsumableValue;

public final class ResultObserver<T> implements Observer<ConsumableValue<? extends T>> {
    final CameraFragment owner;

    public ResultObserver(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onChanged(ConsumableValue<? extends T> consumableValue) {
        // Acts only when the wrapper is non-null and consume() returns non-null; otherwise it does
        // nothing.
        if (consumableValue != null && consumableValue.consume() != null) {
            this.owner.onDone();
            CameraFragment.getViewModel(this.owner).resetSession();
            ComponentActivity activity = this.owner.getActivity();
            // getActivity() returns null while the fragment is detached, and in that case the back
            // press is skipped.
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }
}
