/*
 * Stand-in for the library class of the same name (published only on JitPack, which this build
 * cannot reach). It offers only what the app calls: a builder that opens the system's image picker
 * (ACTION_GET_CONTENT, image/*) for a result. The picked image's Uri arrives in onActivityResult as
 * data.getData(). Crop, compression and size limits are recorded but not applied.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class ImagePicker {

    /** The request code of {@link Builder#start()}. */
    public static final int REQUEST_CODE = 2404;

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity(), fragment);
    }

    public static final class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private boolean cropSquare;
        private int maxSizeKb;
        private int maxWidth;
        private int maxHeight;

        private Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Builder cropSquare() {
            cropSquare = true;
            return this;
        }

        /** Largest result in KB. */
        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        /** Opens the picker with {@link #REQUEST_CODE}. */
        public void start() {
            start(REQUEST_CODE);
        }

        /** Opens the picker; the result comes back to the fragment or activity with this request code. */
        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
