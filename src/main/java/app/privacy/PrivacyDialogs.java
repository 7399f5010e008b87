/*
 * Builds modal dialogs on an Activity and reports each button press through a small callback
 * interface. Every show method first returns without doing anything if the activity is null,
 * destroyed or finishing. Otherwise it opens a non-cancelable Dialog in the TransparentDialogStyle
 * theme, looks up its views and wires buttons that dismiss the dialog before calling back. The
 * policy dialogs fill a vertical RecyclerView from a list of PolicyItem through PolicyAdapter, and
 * the input dialogs hand back the edit field's text. The agreement dialog is skipped once a
 * boolean flag in the "rule" preferences file is set, and its confirm button is what writes that
 * flag.
 */
package app.privacy;

import app.audio.model.PolicyItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;
import com.ox.recorder.adapter.PolicyAdapter;

import java.util.List;

/**
 * Shared through getInstance; its only fields are instance and notice, so the dialogs keep no
 * state between calls.
 */
public class PrivacyDialogs {
    /**
     * volatile lets the double-checked lock in getInstance see a fully built object from other
     * threads.
     */
    public static volatile PrivacyDialogs instance;

    public PrivacyDialogs() {
    }

    /**
     * The outer null test skips the lock after the first call, and the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static PrivacyDialogs getInstance() {
        if (instance == null) {
            synchronized (PrivacyDialogs.class) {
                if (instance == null) {
                    instance = new PrivacyDialogs();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the acceptance flag from the private preferences file "rule" under the key "rule"; it
     * stays false until setRuleAccepted has written it.
     */
    public boolean isRuleAccepted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("rule", Context.MODE_PRIVATE);
        return sp.getBoolean("rule", false);
    }
    public void setRuleAccepted(Context context) {
        // commit writes synchronously on the calling thread, so an isRuleAccepted call right after
        // it sees true.
        context.getSharedPreferences("rule", Context.MODE_PRIVATE).edit().putBoolean("rule", true).commit();
    }

    /**
     * Three-button policy dialog in which confirm, cancel and next call onConfirm, cancel and
     * onThirdAction respectively; datas is handed to PolicyAdapter as given.
     */
    public void showPolicyDialog(final Activity activity, final List<PolicyItem> datas,
                                 final PolicyCallback callback) {
        // In this case nothing is shown and no callback fires, so callers cannot count on getting
        // an answer.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialogStyle);
        // With both flags off, neither back nor an outside tap closes the dialog, so one of the
        // buttons has to be pressed to leave it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_dialog_policy);
        dialog.show();

        // The views are found on the dialog after setContentView, because they belong to its
        // layout and not to the activity.
        RecyclerView recyclerView = dialog.findViewById(R.id.rv_content);
        TextView tvConfirm = dialog.findViewById(R.id.tv_ok_btn);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel_btn);
        TextView tvNext = dialog.findViewById(R.id.tv_next_btn);

        PolicyAdapter policyAdapter = new PolicyAdapter(activity, datas);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(policyAdapter);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the callback open another dialog without
                // this one still on screen.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onThirdAction();
                }
            }
        });
    }
    /**
     * Single-field input in which confirm passes the typed text, possibly empty, to onConfirm,
     * while cancel only closes, since InputCallback has no cancel method.
     */
    public void showNameInputDialog(Activity activity, final InputCallback callback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_dialog_input);
        dialog.show();

        TextView tvConfirm = dialog.findViewById(R.id.tv_ok_btn);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel_btn);
        AppCompatEditText editText = dialog.findViewById(R.id.et_input);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    // The text is read at click time, so it holds whatever the user typed last.
                    callback.onConfirm(editText.getText().toString());
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Works like showPolicyDialog but uses the two-button layout view_dialog_policy_only, so
     * onThirdAction is never called from here.
     */
    public void showPolicyNoticeDialog(final Activity activity, final List<PolicyItem> datas,
                                       final PolicyCallback callback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_dialog_policy_only);
        dialog.show();

        RecyclerView recyclerView = dialog.findViewById(R.id.rv_content);
        TextView tvConfirm = dialog.findViewById(R.id.tv_ok_btn);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel_btn);

        PolicyAdapter policyAdapter = new PolicyAdapter(activity, datas);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(policyAdapter);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
    }

    /**
     * Edit dialog that opens pre-filled with text; confirm returns the edited string and cancel
     * calls callback.cancel.
     */
    public void showTextInputDialog(Activity activity, String text, final CancelableInputCallback callback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_dialog_input_2);
        dialog.show();

        TextView tvConfirm = dialog.findViewById(R.id.tv_ok_btn);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel_btn);
        AppCompatEditText editText = dialog.findViewById(R.id.et_input_2);
        editText.setText(text);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm(editText.getText().toString());
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
    }

    /**
     * Callback for both policy dialogs; onThirdAction is reached only from the next button of
     * showPolicyDialog.
     */
    public interface PolicyCallback {
        void onConfirm();

        void cancel();

        void onThirdAction();
    }
    public interface InputCallback {
        void onConfirm(String text);
    }
    /**
     * Like InputCallback, but also told when the user cancels.
     */
    public interface CancelableInputCallback {
        void onConfirm(String text);

        void cancel();
    }
    /**
     * If the flag is already set, it reports onResult(true) at once and shows nothing. Otherwise
     * it shows the title and the text with up to two tappable 《》 sections, coloured with the
     * colour resource linkColor.
     */
    public void showAgreementDialog(Activity activity, String title, String text,
                                    int linkColor, AgreementCallback callback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (isRuleAccepted(activity)) {
            if (callback != null)
                callback.onResult(true);
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_dialog_rule);
        dialog.show();

        TextView tvConfirm = dialog.findViewById(R.id.tv_ok_btn);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel_btn);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvText = dialog.findViewById(R.id.tv_text);

        tvTitle.setText(title);

        // text must contain a 《...》 pair. With no 《 the start is -1 and setSpan throws. For
        // "a《b》c《d》", the first link spans index 1 to 4 and the second 5 to 8.
        int startIndex = text.indexOf("《");
        int endIndex = text.indexOf("》") + 1;
        // The search starts one past the first 《, so startIndex2 is the second opening bracket, or
        // -1 when the text has only one.
        int startIndex2 = text.indexOf("《", startIndex + 1);

        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(text);
        // The clickable range includes both brackets, because endIndex is one past the first 》.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (callback != null)
                    callback.onFirstLinkClick();
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText is called again after each span is added, so the TextView ends with the builder
        // carrying every span set so far.
        tvText.setText(spanStr);

        // linkColor is a colour resource id resolved through getColor, not an ARGB value.
        spanStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(linkColor)),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the sections
        // would only be coloured.
        tvText.setMovementMethod(LinkMovementMethod.getInstance());
        tvText.setText(spanStr);

        if (startIndex2 != -1) {
            // lastIndexOf makes the second link run to the final 》. For "x《p》y《q》z《r》",
            // startIndex2 is 5 and endIndex2 is 12, so the link covers 《q》z《r》.
            int endIndex2 = text.lastIndexOf("》") + 1;
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (callback != null)
                        callback.onSecondLinkClick();
                }
            }, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvText.setText(spanStr);

            spanStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(linkColor)),
                    startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvText.setMovementMethod(LinkMovementMethod.getInstance());
            tvText.setText(spanStr);
        }

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    // The flag is saved only inside this null check, so with a null callback the
                    // dialog appears again on the next call.
                    callback.onResult(true);
                    setRuleAccepted(activity);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    // Declining stores nothing, so the dialog is offered again on the next call.
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * onResult(true) comes both from the confirm button and from the early return when the flag is
     * already set.
     */
    public interface AgreementCallback {
        void onResult(boolean isAgree);

        void onFirstLinkClick();

        void onSecondLinkClick();
    }
    public String notice = "\u5e94\u7528\u9700\u8981\u4e0b\u5217\u6743\u9650\u624d\u53ef\u4ee5\u6b63\u5e38\u4f7f\u7528";
}
