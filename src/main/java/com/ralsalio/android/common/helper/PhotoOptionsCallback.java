/*
 * Runs when an item in the photo options dialog is tapped. It matches the item's text against the
 * gallery, take-photo and remove strings from the handler's activity; text that matches none of
 * them does nothing.
 */
package com.ralsalio.android.common.helper;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;

// Dispatches the chosen photo option to the handler and the listener
class PhotoOptionsCallback implements MaterialDialog.ListCallback {

    final PhotoHandler.OnPhotoOptionsListener listener;
    final PhotoHandler handler;

    PhotoOptionsCallback(PhotoHandler handler, PhotoHandler.OnPhotoOptionsListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        if (handler.activity.getString(R.string.menu_item_choose_from_gallery).equals(
            charSequence)) {
            // The handler starts its action before the listener hears of it, and the listener is
            // optional.
            handler.openGallery();
            if (listener != null) {
                listener.onGalleryChosen();
            }
        }
        else if (handler.activity.getString(R.string.menu_item_take_photo).equals(
            charSequence)) {
            handler.openCamera();
            if (listener != null) {
                listener.onPhotoTaken();
            }
        }
        else if (handler.activity.getString(R.string.menu_item_remove_profile_photo).equals(
            charSequence)) {
            // Removing clears the stored URI and deletes the camera file, if one exists, before
            // onPhotoRemoved is called.
            handler.removePhoto();
            if (listener != null) {
                listener.onPhotoRemoved();
            }
        }
    }
}
