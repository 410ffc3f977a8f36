/*
 * Shows a free-text custom field as a plain TextView when read-only or as an EditText otherwise.
 * Every edit sends the full text to onChangeListener as a JSON string, and setValue writes stored
 * text into whichever view exists. Only one of the two views is created, so createSubViews must
 * run before applyTheme and setValue, and the code that uses the views picks or null-checks them
 * by mode.
 */
package com.zenmebex.android.widget.customfields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

@SuppressLint("ViewConstructor")
public class TextEntryCustomField extends CustomFieldView {
    /**
     * Created only in read-only mode.
     */
    private TextView textView;
    /**
     * Created only in editable mode.
     */
    EditText editText;

    public TextEntryCustomField(Context context, BasicFeature.CustomField schema,
                                Boolean readonly) {
        super(context, schema, readonly);
    }

    @Override
    public void createSubViews() {
        super.createSubViews();
        if (readOnly) {
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VALUE_FONT_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            addView(textView);
        } else {
            editText = new EditText(getContext());
            // The label doubles as placeholder text inside the empty box.
            if (label != null) {
                editText.setHint(label);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
            // Negative side margins widen the EditText by 4dp on each side.
            params.leftMargin = UI.dpToPx(getContext(), -4);
            params.rightMargin = UI.dpToPx(getContext(), -4);
            editText.setLayoutParams(params);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VALUE_FONT_SIZE);
            // Only the top padding is replaced, set to 2dp; left, right and bottom keep the
            // EditText's own padding.
            editText.setPadding(editText.getPaddingLeft(),
                UI.dpToPx(getContext(), 2),
                editText.getPaddingRight(), editText.getPaddingBottom());
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (onChangeListener != null) {
                        String text = editText.getText().toString();
                        onChangeListener.onChanged(new JsonPrimitive(text));
                    }
                }
            });
            addView(editText);
        }
    }

    @Override
    public void applyTheme(ColorMap colorMap) {
        super.applyTheme(colorMap);
        // Each view is null-checked because only the one for the current mode exists.
        if (textView != null) {
            UI.setTextColor(colorMap, textView, ColorMap.TextColor.BODY);
        }
        if (editText != null) {
            // The hint uses the body color at alpha round(0.5 * 255) = 128, about half opacity.
            int bodyHintColor = ColorUtils.setAlphaComponent(
                colorMap.getColor(ColorMap.TextColor.BODY.colorName), Math.round(0.50f * 255));
            editText.setHintTextColor(bodyHintColor);
            editText.setTextColor(colorMap.getColor(ColorMap.TextColor.BODY.colorName));
        }

    }

    @Override
    public void setValue(JsonElement value) {
        // Picks the view for the current mode; it is null if createSubViews has not run.
        TextView view = readOnly ? textView : editText;
        if(!value.isJsonNull()) {
            String text = value.getAsString();
            if (text != null) {
                // On the EditText this fires the TextWatcher, so a loaded value is also reported
                // to onChangeListener.
                view.setText(text);
            }
        } else {
            // A JSON null clears the text.
            view.setText("");
        }
    }
}
