// Replacement of the com.devin utility library's DialogUtils, written from its callers.
package com.devin.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog helpers. The dialogs are created, not shown: callers call show().
 */
public class DialogUtils {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * A message with one (positive) button.
     */
    public static AlertDialog createDialog(Context context, String message,
                                           String positiveText, DialogInterface.OnClickListener positiveListener) {
        return createBuilder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .create();
    }

    /**
     * A message with a positive and a negative button; a null listener just closes the dialog.
     */
    public static AlertDialog createDialog(Context context, String message,
                                           String positiveText, DialogInterface.OnClickListener positiveListener,
                                           String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createBuilder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /**
     * A titled message with two buttons; cancelable says whether back / an outside tap closes it.
     */
    public static AlertDialog createDialog(Context context, String title, String message, boolean cancelable,
                                           String positiveText, DialogInterface.OnClickListener positiveListener,
                                           String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = createBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * A list of items; a tap on one calls the listener with its index and closes the dialog.
     */
    public static AlertDialog createItemsDialog(Context context, String[] items,
                                                DialogInterface.OnClickListener listener) {
        return createBuilder(context)
                .setItems(items, listener)
                .create();
    }
}
