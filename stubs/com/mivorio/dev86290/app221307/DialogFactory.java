// Stand-in for the outside service that supplied dialog 0 (its promotional dialog). This one
// builds a plain dialog with the app's name that is never shown unless asked for.
package com.mivorio.dev86290.app221307;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog createDialog(Context context) {
        return new AlertDialog.Builder(context).setTitle(R.string.app_name).create();
    }

    /**
     * The real service filled the dialog in each time it showed; there is nothing to fill in.
     */
    public static void prepareDialog(Dialog dialog) {
    }
}
