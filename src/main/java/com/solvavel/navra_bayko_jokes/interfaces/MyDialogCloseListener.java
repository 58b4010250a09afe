/*
 * Callback for code that must react when a dialog closes.
 */
package com.solvavel.navra_bayko_jokes.interfaces;

import android.content.DialogInterface;

public interface MyDialogCloseListener {
    void handleDialogClose(DialogInterface dialog);
}
