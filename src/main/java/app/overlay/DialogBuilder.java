package app.overlay;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog around one view, as wide as the screen, shown as a sheet at the bottom by default.
 */
public class DialogBuilder {
    /** The gravity that puts the dialog's root view at the bottom of the screen. */
    public static int defaultGravity = Gravity.BOTTOM;

    private final Dialog dialog;

    private DialogBuilder(Context context, View view) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        setGravity(defaultGravity);
    }

    public static DialogBuilder create(Context context, View view) {
        return new DialogBuilder(context, view);
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public DialogBuilder setGravity(int gravity) {
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
