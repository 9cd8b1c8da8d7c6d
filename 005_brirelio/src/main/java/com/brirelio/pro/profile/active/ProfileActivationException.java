package com.brirelio.pro.profile.active;

/** A profile could not be made the active one (missing, invalid, or the settings not writable). */
public class ProfileActivationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProfileActivationException(String message) {
        super(message);
    }

    public ProfileActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
