package com.belvatia.tupinpin.tupinpin;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Shows SweetAlert dialogs on the activity. Each set method shows its dialog and returns it, so the
 * caller can dismiss it.
 */
public class DialogHelper {
    private Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public SweetAlertDialog setProgressDialog(String title, String content) {
        return showDialog(SweetAlertDialog.PROGRESS_TYPE, title, content);
    }

    public SweetAlertDialog setAlertDialog(String title, String content) {
        return showDialog(SweetAlertDialog.WARNING_TYPE, title, content);
    }

    private SweetAlertDialog showDialog(int type, String title, String content) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, type);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.show();
        return dialog;
    }
}
