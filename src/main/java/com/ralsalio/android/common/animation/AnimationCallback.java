/*
 * Hooks with empty bodies; subclasses override only the ones they need.
 */
package com.ralsalio.android.common.animation;

public class AnimationCallback {
    public void onEnd() {}

    public void onCancel() {}
}
