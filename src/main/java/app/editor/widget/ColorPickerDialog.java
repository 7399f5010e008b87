/*
 * Bottom-docked dialog holding a color seek bar, a text input and a button. It forwards each
 * seek-bar color and each button click to one optional ColorPickListener, and lets the caller read
 * the input field directly.
 */
package app.editor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.ox.recorder.R;
import com.ox.recorder.edit.ColorSeekBar;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    public ColorSeekBar colorSeekBar;
    public AppCompatEditText colorInput;
    public ColorPickListener listener;

    public ColorPickerDialog(Context context) {
        this(context, R.style.dialog);
    }

    public ColorPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        View view = getLayoutInflater().inflate(R.layout.dialog_text_colorpick, null);
        colorInput = view.findViewById(R.id.color_input_text);
        colorSeekBar = view.findViewById(R.id.color_seek_bar);
        // The listener is read when a change happens, not here, so one set later through
        // setListener still receives colors; with none set, changes are dropped.
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int colorBarPosition, int alphaBarPosition, int color) {
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            }
        });
        view.findViewById(R.id.add_text_btn).setOnClickListener(this);
        super.setContentView(view);
    }

    public void setListener(ColorPickListener listener) {
        this.listener = listener;
    }

    /**
     * Exposes the text field so the caller can read or prefill a typed color; the dialog itself
     * never parses it.
     */
    public EditText getColorInput() {
        return colorInput;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onButtonClick(view);
        }
    }

    /**
     * The view passed to onButtonClick is the clicked button, and onColorChanged receives the seek
     * bar's packed color int.
     */
    public interface ColorPickListener {
        void onButtonClick(View view);
        void onColorChanged(int color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins the window to the screen bottom and stretches it to the full display width, so it
        // shows as a bottom sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        getWindow().setAttributes(layoutParams);
    }
}
