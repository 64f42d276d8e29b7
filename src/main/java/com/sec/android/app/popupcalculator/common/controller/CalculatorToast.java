/*
 * Shared singleton that shows short messages to the user and keeps the last Toast so that each new
 * message cancels the previous one. showToast uses CustomSnackBar on the content view of the
 * activity when CommonUtils.isAtLeastS() is true. Otherwise it builds a themed Toast and posts its
 * show through a lazily created Handler. customToast always uses a Toast with a custom inflated
 * layout. onDestroy cancels and drops the Toast and the Handler.
 */
package com.sec.android.app.popupcalculator.common.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

public class CalculatorToast {
    private Toast mToast;
    private static CalculatorToast sInstance = null;
    private Handler mToastHandler;

    public static CalculatorToast getInstance() {
        if (sInstance == null) {
            sInstance = new CalculatorToast();
        }
        return sInstance;
    }
    /**
     * Does nothing for empty text; otherwise it cancels the previous toast and shows the text in
     * the custom snackbar layout inside a new toast.
     */
    public void customToast(Context context, String toastMessage) {
        if (toastMessage.isEmpty()) {
            return;
        }

        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.custom_snackbar_layout, null);
        TextView toastText = customView.findViewById(R.id.snackbar_text);
        toastText.setText(toastMessage);
        mToast.setView(customView);
        mToast.show();
    }

    public void onDestroy() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        if (mToastHandler != null) {
            mToastHandler = null;
        }
    }

    public void showToast(Context context, String toastMessage) {
        if (toastMessage.isEmpty()) {
            return;
        }

        // Created on the first call; the no-argument Handler binds to the Looper of the calling
        // thread, so that thread must have one.
        if (mToastHandler == null) {
            mToastHandler = new Handler();
        }

        // On the snackbar path the old toast is only cancelled, and mToast keeps that cancelled
        // reference.
        if (mToast != null) {
            mToast.cancel();
        }

        if (CommonUtils.isAtLeastS()) {
            // On this path context is cast to Activity; if there is no content view, nothing is
            // shown.
            View rootview = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootview == null) {
                return;
            }

            CustomSnackBar.show(rootview, context, toastMessage);
        } else {
            // The application context wrapped in a light device-default theme styles the toast
            // without holding on to the activity.
            mToast = Toast.makeText(new ContextThemeWrapper(context.getApplicationContext(), android.R.style.Theme_DeviceDefault_Light), toastMessage, Toast.LENGTH_SHORT);
            mToastHandler.post(new Runnable() {
                @Override
                public void run() {
                    // onDestroy may clear mToast before the posted show runs.
                    if (mToast != null) {
                        mToast.show();
                    }
                }
            });
        }
    }
}
