package com.brirelio.pro.license.freemius;

import com.google.gson.annotations.SerializedName;

/**
 * Freemius response shapes (only the members actually read).
 * {@code @SerializedName} maps Freemius's snake_case names.
 */
final class FreemiusResponses {

    private FreemiusResponses() {
    }

    static final class Activation {
        @SerializedName("install_id")
        String installId;
    }

    /**
     * Ids are kept as strings and parsed with parseId; Gson also reads a JSON number into a String
     * field.
     */
    static final class License {
        @SerializedName("plugin_id")
        String pluginId;

        @SerializedName("plan_id")
        String planId;

        // Licensing environment of the license: 0 production, 1 sandbox.
        String environment;

        // "yyyy-MM-dd HH:mm:ss", read as UTC; null means no expiration.
        String expiration;

        /**
         * Boxed so an absent field is null, which counts as not cancelled.
         */
        @SerializedName("is_cancelled")
        Boolean isCancelled;
    }

    /**
     * errorCodeOf reads only error.code; a blank code counts as none.
     */
    static final class ErrorEnvelope {
        Error error;

        static final class Error {
            String code;
        }
    }
}
