/*
 * Renders a schema-defined choice field, either as read-only text or as a column of tappable
 * buttons, and reports the selection as a JSON array of strings. createSubViews builds the views
 * from the "choices" and "multiple" options and must run before setValue or applyTheme, which use
 * the views it creates. Edits flow from a button click through saveChoices to onChangeListener.
 * setValue pushes stored values the other way, and keeps any values that match no button in
 * unknownChoices so that later saves still include them.
 */
package com.zenmebex.android.widget.customfields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.BulletSpanWithRadius;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ChoiceCustomField extends CustomFieldView {
    /**
     * Labels from the "choices" option, one button per element in editable mode; set in
     * createSubViews.
     */
    JsonArray choices = null;

    /**
     * Kept from the constructor; applyTheme uses its own parameter, not this field.
     */
    ColorMap colorMap;

    /**
     * True makes each choice a CheckBox, false a RadioButton with single-selection handled by hand
     * in the click listener.
     */
    boolean multipleSelection = false;

    /**
     * Buttons in the same order as choices; empty in read-only mode, so the button loops do
     * nothing there.
     */
    List<CompoundButton> buttons = new ArrayList<>();
    /**
     * Exists only in read-only mode.
     */
    private TextView textView;
    // holds a selection that we might not currently know about
    List<String> unknownChoices = new ArrayList<>();

    /**
     * The single-selection button currently checked, or null; lets a second click on it clear the
     * selection.
     */
    private CompoundButton selectedButton;

    public ChoiceCustomField(Context context, ColorMap colorMap, BasicFeature.CustomField schema,
                             Boolean readonly) {
        super(context, schema, readonly);
        this.colorMap = colorMap;
    }

    @Override
    public void createSubViews() {
        super.createSubViews();
        // Read before building views, since it decides both the button type and the read-only
        // rendering.
        multipleSelection = getBooleanOption("multiple", false);
        choices = getArrayOption("choices");

        if (readOnly) {
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VALUE_FONT_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
            textView.setLayoutParams(params);
            addView(textView);
        } else {
            // Cleared so that a repeated createSubViews call does not keep references to buttons
            // from an earlier build.
            buttons.clear();
            for (JsonElement choice : choices) {
                CompoundButton choiceButton;

                if (multipleSelection) {
                    choiceButton = new CheckBox(getContext());
                } else {
                    choiceButton = new RadioButton(getContext());
                }
                choiceButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, VALUE_FONT_SIZE);


                buttons.add(choiceButton);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
                // A negative left margin shifts each button 6dp to the left of the column edge.
                params.leftMargin = UI.dpToPx(getContext(), -6);
                choiceButton.setLayoutParams(params);
                choiceButton.setOnClickListener(button -> {
                    // for single choice, we have to manually deselect other buttons
                    if(!multipleSelection) {
                        for (CompoundButton b : buttons) {
                            if (b != button) {
                                b.setChecked(false);
                            }
                        }
                        // if you click the selected button, unselect it
                        if (selectedButton == button) {
                            // A RadioButton stays checked when clicked again, so the toggle-off is
                            // done here.
                            choiceButton.setChecked(false);
                            selectedButton = null;
                        } else {
                            selectedButton = choiceButton;
                        }
                    }
                    // Runs on every click in both modes, so each change reports the full current
                    // selection.
                    saveChoices();
                });
                choiceButton.setText(choice.getAsString());
                addView(choiceButton);
            }
        }
    }

    @Override
    public void applyTheme(ColorMap colorMap) {
        super.applyTheme(colorMap);
        if(readOnly) {
            UI.setTextColor(colorMap, textView, ColorMap.TextColor.BODY);
        } else {
            for (CompoundButton button : buttons) {
                button.setTextColor(colorMap.getColor(ColorMap.TextColor.BODY.colorName));
                button.setButtonTintList(UI.compoundDrawableColorStateList(colorMap));

            }
        }
    }

    /**
     * Exact text match against button labels; the first match wins if labels repeat, and null
     * means the choice has no button.
     */
    CompoundButton findButton(String choice) {
        for (CompoundButton button : buttons) {
            if(choice.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    @Override
    public void setValue(JsonElement value) {
        // A non-null value is expected to be a JSON array of strings.
        if(!value.isJsonNull()) {
            JsonArray values = value.getAsJsonArray();

            if(values != null) {
                List<String> choices = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    choices.add(values.get(i).getAsString());
                }
                // either set checkboxes for existing fields and add new ones or display normal text.
                if(readOnly && multipleSelection) {
                    textView.setText(makeBulletList(choices.toArray(new String[choices.size()])));
                } else if(readOnly) {
                    textView.setText(choices.isEmpty() ? "" : choices.get(0));
                } else {
                    // Checks only matching buttons and parks the rest, e.g. buttons Red, Green
                    // with value ["Green","Blue"] checks Green and keeps "Blue"; a later click on
                    // Red then reports ["Red","Green","Blue"].
                    unknownChoices.clear();
                    uncheckButtons();
                    for (String choice : choices) {
                        CompoundButton button = findButton(choice);
                        if (button != null) {
                            // setChecked does not fire the click listener, so loading a value does
                            // not call saveChoices.
                            button.setChecked(true);
                            // With several matches this ends on the last one found.
                            selectedButton = button;
                        } else {
                            unknownChoices.add(choice);
                        }
                    }
                }
            }
        } else {
            // A JSON null clears the buttons and the selection; unknownChoices and read-only text
            // keep whatever they held before.
            uncheckButtons();
        }
    }

    void uncheckButtons() {
        for (CompoundButton button : buttons) {
            button.setChecked(false);
        }
        selectedButton = null;
    }
    /**
     * Checked labels come first in button order, then unknown choices in their stored order;
     * nothing is built when no listener is set.
     */
    void saveChoices() {
        if(onChangeListener != null) {
            JsonArray selected = new JsonArray();
            for (CompoundButton button : buttons) {
                if(button.isChecked()) {
                    selected.add(button.getText().toString());
                }
            }
            // put the unknown choices back
            for (String choice : unknownChoices) {
                selected.add(choice);
            }
            onChangeListener.onChanged(selected);

        }
    }

    // Builds a bulleted list with one item per line.
    private CharSequence makeBulletList(CharSequence... items) {
        SpannableStringBuilder combined = new SpannableStringBuilder();

        for (int i = 0; i < items.length; i++) {
            CharSequence text = items[i];
            // Every item but the last ends in a newline, so each becomes its own paragraph.
            String postfix = i < items.length - 1 ? "\n" : "";
            SpannableString line = new SpannableString(text + postfix);
            BulletSpanWithRadius bullet = new BulletSpanWithRadius(16, 6);
            // The span covers the whole line, including its trailing newline.
            line.setSpan(bullet, 0, line.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            combined.append(line);
        }

        return combined;
    }

}
