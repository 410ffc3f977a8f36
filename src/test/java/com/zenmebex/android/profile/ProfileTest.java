/*
 * Covers visitor identification, the profile screen, language selection and the custom fields view
 * under Robolectric. The helpers walk a view tree to collect views of a class, read their texts
 * and click compound buttons by label. identify fills and submits the identification form, and
 * profile starts the profile screen and waits for its loader while the visitor is signed in. The
 * tests read and change the shared Application's identification, preferences and configuration
 * directly.
 */
package com.zenmebex.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.activities.LanguageSelectionActivity;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.activities.ProfileActivity;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.data.configuration.SupportedLanguage;
import com.zenmebex.android.widget.CustomFieldsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Identification, the visitor profile and its rows, language choice and the custom fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    /**
     * Depth-first: the root is added first if it matches, then each child's subtree in child index
     * order, so get(0) below is the first match in that order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * EditText, CheckBox and RadioButton extend TextView, so their texts are collected too.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Clicks every compound button whose label equals text, not only the first; if none matches,
     * nothing is clicked.
     */
    private static void click(View root, String text) {
        for (CompoundButton button : views(root, CompoundButton.class)) {
            if (button.getText().toString().equals(text)) {
                button.performClick();
            }
        }
    }

    private static VisitorIdentificationActivity form() {
        return Robolectric.buildActivity(VisitorIdentificationActivity.class).setup().get();
    }

    /** Identifies through the form with the given input field text and single choice. */
    private void identify(String login, String company, String role) {
        VisitorIdentificationActivity form = form();
        ((EditText) form.findViewById(R.id.login_email)).setText(login);
        View fields = form.findViewById(R.id.custom_fields);
        // The first EditText inside the custom fields is taken as the company field.
        views(fields, EditText.class).get(0).setText(company);
        click(fields, role);
        form.findViewById(R.id.identify_button).performClick();
        // A finishing form is taken as the sign that the identification went through.
        assertTrue(form.isFinishing());
    }

    /** Starts the profile and lets its loader deliver when the visitor is signed in. */
    private ProfileActivity profile() throws InterruptedException {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ViewGroup account = activity.findViewById(R.id.profile_account_group);
        // Waits only while signed in and while the account group is still empty, up to 1000 × 10
        // ms; for an anonymous visitor it returns at once.
        for (int i = 0; i < 1000 && app.isAuthenticated() && account.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void identifiedVisitorSeesEmailAndFilledFieldsReadOnly() throws Exception {
        identify("ada@example.org", "Acme", "Attendee");
        assertEquals("ada@example.org", app.getIdentification().getLogin());

        ProfileActivity activity = profile();
        View account = activity.findViewById(R.id.profile_account_group);
        assertTrue(texts(account).contains("ada@example.org"));
        View details = activity.findViewById(R.id.profile_details_group);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_details_header).getVisibility());
        // Interests and the rating were left empty, so they are gone; nothing is editable.
        assertEquals(List.of("Company", "Acme", "Role", "Attendee"), texts(details));
        // No compound buttons are left among the details, so the choices are shown as text only.
        assertTrue(views(details, CompoundButton.class).isEmpty());
    }

    @Test
    public void groupsNeedFieldsAndLogoutNeedsSignInThenSignsOut() throws Exception {
        ProfileActivity anonymous = profile();
        // For an anonymous visitor the logout row and the account header are hidden.
        assertEquals(View.GONE, anonymous.findViewById(R.id.logout_field).getVisibility());
        assertEquals(View.GONE, anonymous.findViewById(R.id.profile_account_header).getVisibility());

        // With an empty company and no role matched, no custom field is filled, so the details
        // group and its header stay hidden.
        identify("bob@example.org", "", "");
        ProfileActivity activity = profile();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_account_header).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_details_group).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_details_header).getVisibility());
        View logout = activity.findViewById(R.id.logout_field);
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals("bob@example.org",
                ((TextView) logout.findViewById(R.id.account_email_address)).getText().toString());

        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isAuthenticated());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Starts the app and returns the class names of the screens it opens, in order (the last on top). */
    private static List<String> startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> opened = new ArrayList<>();
        // Each call pops the most recent intent, so inserting each one at the front restores the
        // start order: popping LanguageSelection and then Home yields Home, LanguageSelection.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            opened.add(0, next.getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void firstStartAsksForLanguagesAndProfileRowShowsSavedChoiceInSupportedOrder() throws Exception {
        // On this first start the language screen opens over home, and the profile hides the
        // language row until a choice is saved.
        assertEquals(List.of(HomeActivity.class.getName(), LanguageSelectionActivity.class.getName()), startApp());
        assertEquals(View.GONE, profile().findViewById(R.id.language_selection_field).getVisibility());

        LanguageSelectionActivity selection = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        // Deutsch is tapped before English, yet the preference holds "en, de" and the row shows
        // "English, Deutsch", so both follow the supported order and not the tap order.
        click(selection.findViewById(R.id.languages), "Deutsch");
        click(selection.findViewById(R.id.languages), "English");
        selection.findViewById(R.id.save_button).performClick();
        assertTrue(selection.isFinishing());
        assertEquals("en, de", app.getPreferences().getString("selected_languages"));

        ProfileActivity profile = profile();
        View row = profile.findViewById(R.id.language_selection_field);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("English, Deutsch",
                ((TextView) row.findViewById(R.id.selected_languages)).getText().toString());
        row.performClick();
        assertEquals(LanguageSelectionActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Once languages are saved, starting the app opens only the home screen.
        assertEquals(List.of(HomeActivity.class.getName()), startApp());

        List<SupportedLanguage> languages = app.getAppConfiguration().getSupportedLanguages();
        // subList().clear() removes entries from the configuration's own list, leaving one
        // supported language, and the profile then hides the language row.
        languages.subList(1, languages.size()).clear();
        assertEquals(View.GONE, profile().findViewById(R.id.language_selection_field).getVisibility());
    }

    @Test
    public void customFieldsKeepValuesSetFromJsonAndEdits() {
        CustomFieldsView fields = form().findViewById(R.id.custom_fields);
        // The form holds three radio buttons, three checkboxes and an editable five-star rating
        // bar.
        assertEquals(3, views(fields, RadioButton.class).size());
        assertEquals(3, views(fields, CheckBox.class).size());
        RatingBar rating = views(fields, RatingBar.class).get(0);
        assertEquals(5, rating.getNumStars());
        assertFalse(rating.isIndicator());

        // Keyed by field id: a text, a single choice, a multiple choice that includes "Retro",
        // which none of the checkboxes is labelled with, and a rating.
        String stored = "{\"1\":\"Acme\",\"2\":[\"Speaker\"],\"3\":[\"Mobile\",\"Retro\"],\"4\":3}";
        fields.setValuesFromJSON(stored);
        // Set again, as a reload would: the unknown choice "Retro" is still kept once.
        fields.setValuesFromJSON(stored);
        click(fields, "Attendee");
        click(fields, "Data");
        views(fields, EditText.class).get(0).setText("Globex");
        rating.setRating(5);

        // Result: the text is replaced, the radio choice moves to Attendee, Data is added beside
        // the kept Mobile with Retro once at the end, and the rating is 5.
        JsonObject values = JsonParser.parseString(fields.getValuesAsJSON()).getAsJsonObject();
        assertEquals("Globex", values.get("1").getAsString());
        assertEquals("[\"Attendee\"]", values.get("2").toString());
        assertEquals("[\"Mobile\",\"Data\",\"Retro\"]", values.get("3").toString());
        assertEquals(5f, values.get("4").getAsFloat(), 0f);

        // A new value replaces the checked radio; after a null, a tap on the former one selects it.
        fields.setValuesFromJSON("{\"2\":[\"Speaker\"]}");
        // Exactly one radio button is checked after Speaker is set.
        assertEquals(1, views(fields, RadioButton.class).stream().filter(RadioButton::isChecked).count());
        fields.setValuesFromJSON("{\"2\":null}");
        click(fields, "Speaker");
        // The single-choice field is stored as a one-element array.
        assertEquals("[\"Speaker\"]", JsonParser.parseString(fields.getValuesAsJSON()).getAsJsonObject().get("2").toString());
    }
}
