package com.zenmebex.android.data;

/**
 * Who the visitor identified as; signed in while a login is stored.
 */
public class Identification {
    public static final String LOGIN = "identification_login";

    private final String login;

    public Identification(Preferences preferences) {
        this.login = preferences.getString(LOGIN);
    }

    public boolean isAuthenticated() {
        return login != null;
    }

    public String getLogin() {
        return login;
    }
}
