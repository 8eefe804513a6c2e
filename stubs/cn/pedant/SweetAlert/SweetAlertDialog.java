/*
 * Stand-in for the SweetAlert dialog library (cn.pedant.SweetAlert), which no registry serves here:
 * a plain AlertDialog with only the members this app calls. Its colour red_btn_bg_color is in
 * stubs/res/values/colors.xml.
 */
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;

public class SweetAlertDialog extends AlertDialog {
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
    }

    public SweetAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }
}
