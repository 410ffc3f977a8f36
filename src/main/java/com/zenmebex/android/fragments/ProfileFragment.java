/*
 * Shared base for profile screens, adding an account field and a language field on top of a layout
 * chosen by the subclass. onCreateView asks the subclass to set up its field descriptors, inflates
 * its layout, and then shows or hides the two common fields based on the login state and the
 * language settings. Once the activity exists, onActivityCreated calls the subclass's loader
 * set-up. Tapping the account field asks for confirmation before logging out, and tapping the
 * language field opens language selection.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.LanguageSelectionActivity;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.SupportedLanguage;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.UI;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProfileFragment extends Fragment {
    /**
     * Static, so a single list is shared by every profile fragment instance and is replaced
     * whenever a subclass runs setupFieldDescriptors.
     */
    static List<FieldDescriptor> fieldDescriptors;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Descriptors are prepared before inflation, so subclass code that runs later in the view
        // set-up can already use them.
        setupFieldDescriptors();
        View v = inflater.inflate(getLayout(), container, false);
        // Binds the subclass's annotated views to this freshly inflated layout. The layout must
        // also contain logout_field and language_selection_field, which are looked up directly.
        ButterKnife.bind(this, v);

        View authenticationField = v.findViewById(R.id.logout_field);
        // Signed-out users never see the account row, so its colours, text and click handler are
        // only set up when it is shown.
        if (getGDApplication().getIdentification().isAuthenticated()) {
            configureLogoutView(authenticationField);
            authenticationField.setVisibility(View.VISIBLE);
        } else {
            authenticationField.setVisibility(View.GONE);
        }

        View languageSelectionField = v.findViewById(R.id.language_selection_field);
        int numberOfSupportedLanguages = getAppConfiguration().getSupportedLanguages().size();
        // The language row needs both a choice of languages and an earlier stored choice. For
        // example, one supported language, or "language_chosen" still false, hides it.
        if (numberOfSupportedLanguages > 1 && getGDApplication().getPreferences().getBoolean("language_chosen", false)) {
            configureLanguageSelectionView(languageSelectionField);
            languageSelectionField.setVisibility(View.VISIBLE);
        } else {
            languageSelectionField.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only now, because the subclass loader needs the activity and the views
        // created above.
        initializeProfileLoader();
    }

    abstract void initializeProfileLoader();

    abstract void setupFieldDescriptors();

    abstract int getLayout();

    private void configureLogoutView(View v) {
        Map<Integer, ColorMap.TextColor> logoutFieldMap = new HashMap<>();
        logoutFieldMap.put(R.id.label, ColorMap.TextColor.TERTIARY);
        logoutFieldMap.put(R.id.account_email_address, ColorMap.TextColor.BODY);
        logoutFieldMap.put(R.id.logout_button, ColorMap.TextColor.ACTION);
        // Colours the label, email and button inside the row using the gathering design's palette.
        UI.setTextColors(getGatheringDesign().getColors(), v, logoutFieldMap);

        TextView email = v.findViewById(R.id.account_email_address);
        email.setText(loggedInAs());
        // The whole row is the click target, not only the button inside it.
        v.setOnClickListener(view -> promptToLogout());
    }

    private String loggedInAs() {
        return getGDApplication().getIdentification().getLogin();
    }

    private void promptToLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogTheme_Style_Light);
        builder.setMessage(R.string.logout_confirmation).setTitle(R.string.label_logout);
        // Only the positive answer logs out. The negative handler does nothing, so the dialog just
        // closes.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> logout());
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            // User cancelled the dialog
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void logout() {
        getGDApplication().resignIdentification();
        // After the identification is dropped, the app returns to its main activity and finishes
        // the current one, so the profile screen cannot be reached by going back.
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    private void configureLanguageSelectionView(View v) {
        Map<Integer, ColorMap.TextColor> languageSelectionFieldMap = new HashMap<>();
        languageSelectionFieldMap.put(R.id.label, ColorMap.TextColor.TERTIARY);
        languageSelectionFieldMap.put(R.id.selected_languages, ColorMap.TextColor.BODY);
        languageSelectionFieldMap.put(R.id.language_selection_button, ColorMap.TextColor.ACTION);
        UI.setTextColors(getGatheringDesign().getColors(), v, languageSelectionFieldMap);

        TextView selectedLanguages = v.findViewById(R.id.selected_languages);
        selectedLanguages.setText(getSelectedLanguages());
        v.setOnClickListener(view -> getContext().startActivity(new Intent(getContext(), LanguageSelectionActivity.class)));
    }

    private String getSelectedLanguages() {
        ArrayList<String> displayLabels = new ArrayList<>();

        String selectedLanguagesString = getGDApplication().getPreferences().getString("selected_languages");
        // The stored value must separate entries by a comma and a space. For example, "en, fr"
        // splits into ["en", "fr"], while "en,fr" stays one entry.
        List<String> selectedLanguages = Arrays.asList(selectedLanguagesString.split(", "));
        List<SupportedLanguage> supportedLanguages = getGDApplication().getAppConfiguration().getSupportedLanguages();
        String displayLabel;
        // The loop walks the configured languages, not the stored ones, so labels follow
        // configuration order and stored names that are not configured are ignored.
        for (SupportedLanguage supportedLanguage : supportedLanguages) {
            if (selectedLanguages.contains(supportedLanguage.getName())) {
                displayLabel = supportedLanguage.toString();
                displayLabels.add(displayLabel);
            }
        }
        // For example, selected names en and fr whose labels are English and French give "English,
        // French". Nothing selected gives an empty string.
        return Joiner.on(", ").join(displayLabels);
    }
}
