/*
 * Implements the licence contract over a remote HTTP licensing API. Each of activate, validate and
 * deactivate builds a request, runs it through send, and turns the resulting Response into a
 * ProviderOutcome. Validation reads the licence record and checks its product, plan, environment,
 * cancellation and expiration against the values fixed at construction, using the response's Date
 * header as the clock. Activation first rechecks any known install and posts a new activation only
 * for certain error codes. It then validates the new install and releases it again if that check
 * is negative. Transport failures and inconclusive statuses become indeterminate outcomes, and
 * recognized error codes become negative ones.
 */
package com.brirelio.pro.license.freemius;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brirelio.pro.license.LicenseProvider;
import com.brirelio.pro.license.ProviderOutcome;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Licensing backend on the Freemius programmatic product API
 * ({@code products/{product_id}/…}).
 *
 * <p>The default constructor uses the API base, product and plan of
 * {@link FreemiusConfig} and the licensing environment of
 * {@link FreemiusConfig#activeMode()}.</p>
 */
public class FreemiusProvider implements LicenseProvider {

    private static final Logger LOGGER = Logger.getLogger(FreemiusProvider.class.getName());

    // Validations use a short read timeout; activation and deactivation
    // (requests with a body) allow a longer one.
    private static final int CONNECT_TIMEOUT_MS = 4000;
    private static final int READ_TIMEOUT_MS = 4000;
    private static final int SEAT_CHANGE_READ_TIMEOUT_MS = 15000;
    /**
     * readBody throws an IOException once the text read so far passes 65,536 chars; send catches
     * it and reports a network failure.
     */
    private static final int MAX_BODY_CHARS = 64 * 1024;
    private static final String USER_AGENT = "SEPA-Generator-Pro";
    /**
     * The pattern has no zone, so parsing yields a LocalDateTime that interpretLicense pins to
     * UTC.
     */
    private static final DateTimeFormatter EXPIRATION_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Freemius error codes relevant to the licensing contract.
    static final String INVALID_LICENSE_KEY = "invalid_license_key";
    static final String LICENSE_KEY_TOO_LONG = "license_key_too_long";
    static final String INSTALL_NOT_FOUND = "install_not_found";
    static final String INVALID_UID = "invalid_uid";
    static final String LICENSE_NOT_FOUND = "license_not_found";
    /**
     * Of these codes, reasonFor maps this one to LIMIT_REACHED, LICENSE_EXPIRED to EXPIRED, and
     * all the others to INVALID_KEY.
     */
    static final String LICENSE_UTILIZED = "license_utilized";
    static final String LICENSE_EXPIRED = "license_expired";

    private final Gson gson = new Gson();
    private final String productBase;
    /**
     * Compared with the plugin_id of each licence response in interpretLicense.
     */
    private final long productId;
    private final long planId;
    // Licensing environment this build accepts; a license from another
    // environment is reported as a mismatch.
    private final int licenseEnvironment;
    /**
     * Sent as "version" in the activation body; "unknown" when applicationVersion finds nothing.
     */
    private final String appVersion;

    public FreemiusProvider() {
        // The API base is read from the system property when the object is built, so a later
        // property change does not affect this instance.
        this(FreemiusConfig.apiBase(), FreemiusConfig.PRODUCT_ID, FreemiusConfig.PLAN_ID,
                FreemiusConfig.expectedLicenseEnvironment(), applicationVersion());
    }

    /**
     * Arguments are taken as they are; apiBase is concatenated unchanged into productBase.
     */
    FreemiusProvider(String apiBase, long productId, long planId, int licenseEnvironment, String appVersion) {
        this.productBase = apiBase + "/products/" + productId;
        this.productId = productId;
        this.planId = planId;
        this.licenseEnvironment = licenseEnvironment;
        this.appVersion = appVersion;
    }

    @Override
    public ProviderOutcome activate(String licenseKey, String deviceUid, String deviceName,
            String knownInstanceId) {
        // Stays null unless the known install answers invalid_license_key, in which case its id is
        // sent back with the activation.
        Long reviveInstallId = null;
        if (knownInstanceId != null) {
            // Validate the known install first; only some negative answers lead to a new activation.
            Validation existing = validateInstall(licenseKey, deviceUid, knownInstanceId);
            // A positive or indeterminate answer for the known install is returned as it is, so no
            // new activation is attempted while the old install still works or the service cannot
            // decide.
            if (existing.outcome.kind() != ProviderOutcome.Kind.NEGATIVE) {
                return existing.outcome;
            }
            // Example: known instance "123" answers invalid_license_key, so the activation body
            // gains install_id 123.
            if (INVALID_LICENSE_KEY.equals(existing.errorCode)) {
                // Ask Freemius to reuse the known install id.
                reviveInstallId = parseId(knownInstanceId);
            } else if (INSTALL_NOT_FOUND.equals(existing.errorCode) || INVALID_UID.equals(existing.errorCode)) {
                // The recorded install no longer exists or belongs to another device: activate a fresh one.
            } else {
                // This covers other codes such as license_utilized, and also negatives from
                // interpretLicense (mismatch, cancelled, expired), which carry a null error code
                // and so reach this branch.
                return existing.outcome;
            }
        }

        // LinkedHashMap keeps the JSON key order: uid, license_key, title, version, then
        // install_id when present.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("uid", deviceUid);
        body.put("license_key", licenseKey);
        body.put("title", deviceName);
        body.put("version", appVersion);
        if (reviveInstallId != null) {
            body.put("install_id", reviveInstallId);
        }
        // Having a body, this request gets the 15-second read timeout.
        Response response = send("POST", productBase + "/licenses/activate.json", gson.toJson(body));
        if (!response.isSuccess()) {
            return response.failure();
        }

        FreemiusResponses.Activation activation =
                parse(response.body, FreemiusResponses.Activation.class);
        // No install id means there is nothing to confirm or release, so the outcome carries no
        // instance.
        if (activation == null || isBlank(activation.installId)) {
            return ProviderOutcome.indeterminate("Activation response has no install id");
        }

        // Confirm the new install by validating it; a negative answer releases it.
        Validation confirmed = validateInstall(licenseKey, deviceUid, activation.installId);
        switch (confirmed.outcome.kind()) {
            case POSITIVE:
                return confirmed.outcome;
            case NEGATIVE:
                // The deactivation result is ignored; the caller still gets the validation's
                // negative reason.
                deactivate(licenseKey, deviceUid, activation.installId);
                return confirmed.outcome;
            default:
                // The new install id is passed along with the indeterminate outcome.
                return ProviderOutcome.indeterminate(
                        "Activation not yet confirmed", activation.installId);
        }
    }

    @Override
    public ProviderOutcome validate(String licenseKey, String deviceUid, String instanceId) {
        // The Freemius error code is dropped here; only activate uses it.
        return validateInstall(licenseKey, deviceUid, instanceId).outcome;
    }

    @Override
    public ProviderOutcome deactivate(String licenseKey, String deviceUid, String instanceId) {
        // A blank or non-numeric id is refused locally, without a request.
        Long installId = parseId(instanceId);
        if (installId == null) {
            return ProviderOutcome.negative(
                    ProviderOutcome.NegativeReason.INVALID_KEY, "Unusable install id");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("uid", deviceUid);
        body.put("install_id", installId);
        body.put("license_key", licenseKey);
        Response response = send("POST", productBase + "/licenses/deactivate.json", gson.toJson(body));
        // Any 2xx counts as success; the response body is not parsed.
        return response.isSuccess() ? ProviderOutcome.positive(null, null) : response.failure();
    }

    /** Outcome plus the Freemius error code (null on success and on transport failures). */
    private static final class Validation {
        final ProviderOutcome outcome;
        /**
         * Set only from a failed HTTP answer; activate reads it to choose between reviving,
         * re-activating or giving up.
         */
        final String errorCode;

        Validation(ProviderOutcome outcome, String errorCode) {
            this.outcome = outcome;
            this.errorCode = errorCode;
        }
    }

    private Validation validateInstall(String licenseKey, String deviceUid, String installId) {
        // An unparseable id is reported as install_not_found, so activate treats it like a missing
        // install and activates a fresh one.
        if (parseId(installId) == null) {
            return new Validation(ProviderOutcome.negative(
                    ProviderOutcome.NegativeReason.INVALID_KEY, "Unusable install id"),
                    INSTALL_NOT_FOUND);
        }
        // The install id is inserted raw only after it parsed as a number; uid and key are
        // URL-encoded, and null becomes an empty value.
        String url = productBase + "/installs/" + installId + "/license.json"
                + "?uid=" + encode(deviceUid)
                + "&license_key=" + encode(licenseKey);
        Response response = send("GET", url, null);
        if (!response.isSuccess()) {
            return new Validation(response.failure(), response.errorCode);
        }
        // The server's time, not the local clock, decides expiration when a Date header was
        // present.
        return new Validation(interpretLicense(response.body, response.serverTimeMillis, installId),
                null);
    }

    /** Interprets a Freemius license response against the current contract. */
    ProviderOutcome interpretLicense(String body, long nowMillis, String installId) {
        FreemiusResponses.License license = parse(body, FreemiusResponses.License.class);
        if (license == null) {
            return ProviderOutcome.indeterminate("Unparseable license response");
        }
        // The ids arrive as strings; blank or non-numeric values give null, which makes the
        // response incomplete rather than mismatched.
        Long product = parseId(license.pluginId);
        Long plan = parseId(license.planId);
        Long environment = parseId(license.environment);
        if (product == null || plan == null || environment == null) {
            return ProviderOutcome.indeterminate("License response is incomplete");
        }
        // The Long values unbox, so numbers are compared rather than references; e.g. environment
        // "1" against an expected 0 gives PRODUCT_MISMATCH.
        if (product != productId || plan != planId || environment != licenseEnvironment) {
            // A key from another Freemius product, plan or environment.
            return ProviderOutcome.negative(ProviderOutcome.NegativeReason.PRODUCT_MISMATCH,
                    "License belongs to a different product, plan or environment");
        }
        // A missing is_cancelled (null) counts as not cancelled.
        if (Boolean.TRUE.equals(license.isCancelled)) {
            // Cancellation is checked before the expiration.
            return ProviderOutcome.negative(ProviderOutcome.NegativeReason.DISABLED, "License cancelled");
        }

        // Null here means no expiration and is passed on to the positive outcome.
        Long expiresAt = null;
        if (license.expiration != null) {
            // The expiration carries no timezone and is read as UTC.
            try {
                // Example: "2030-01-01 00:00:00" becomes 1893456000000 ms since the epoch.
                expiresAt = LocalDateTime.parse(license.expiration.trim(), EXPIRATION_FORMAT)
                        .toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (DateTimeParseException unparseable) {
                return ProviderOutcome.indeterminate("Unparseable license expiration");
            }
            // An expiration equal to now already counts as expired.
            if (expiresAt <= nowMillis) {
                return ProviderOutcome.negative(ProviderOutcome.NegativeReason.EXPIRED, "License expired");
            }
        }
        return ProviderOutcome.positive(installId, expiresAt, product, plan);
    }

    /** Maps a Freemius error code to the negative reason, or null when unknown. */
    static ProviderOutcome.NegativeReason reasonFor(String errorCode) {
        if (errorCode == null) {
            return null;
        }
        // Unknown codes fall through to null, which Response.failure turns into an indeterminate
        // outcome.
        switch (errorCode) {
            case INVALID_LICENSE_KEY:
            case LICENSE_KEY_TOO_LONG:
            case INSTALL_NOT_FOUND:
            case INVALID_UID:
            case LICENSE_NOT_FOUND:
                return ProviderOutcome.NegativeReason.INVALID_KEY;
            case LICENSE_UTILIZED:
                return ProviderOutcome.NegativeReason.LIMIT_REACHED;
            case LICENSE_EXPIRED:
                return ProviderOutcome.NegativeReason.EXPIRED;
            default:
                return null;
        }
    }

    /**
     * HTTP statuses that say nothing about the license: request timeout (408),
     * rate limit (429) and server errors (5xx).
     */
    static boolean isInconclusiveStatus(int status) {
        // Example: 404 is conclusive and its error code is read; 408, 429 and 503 are not.
        return status == 408 || status == 429 || status >= 500;
    }

    /** Result of one call; status 0 means a transport failure. */
    private final class Response {
        final int status;
        final String body;
        /**
         * Zero for transport failures; otherwise the Date header or the local clock.
         */
        final long serverTimeMillis;
        final String errorCode;
        final String transportFailure;

        Response(int status, String body, long serverTimeMillis, String transportFailure) {
            this.status = status;
            this.body = body;
            this.serverTimeMillis = serverTimeMillis;
            this.transportFailure = transportFailure;
            // The error body is parsed only for conclusive statuses of 400 or more; e.g. 400 with
            // {"error":{"code":"license_expired"}} gives "license_expired".
            this.errorCode = (transportFailure == null && status >= 400 && !isInconclusiveStatus(status))
                    ? errorCodeOf(body) : null;
        }

        boolean isSuccess() {
            // Since redirects are not followed, a 3xx is not success; it reaches failure with a
            // null code and yields "Unrecognized license service answer, HTTP 302".
            return transportFailure == null && status >= 200 && status < 300;
        }

        /**
         * Order matters: a transport failure wins, then a known code gives a negative, and
         * anything else is indeterminate.
         */
        ProviderOutcome failure() {
            if (transportFailure != null) {
                return ProviderOutcome.indeterminate(transportFailure);
            }
            ProviderOutcome.NegativeReason reason = reasonFor(errorCode);
            if (reason != null) {
                return ProviderOutcome.negative(reason, errorCode);
            }
            return ProviderOutcome.indeterminate("Unrecognized license service answer, HTTP " + status);
        }
    }

    private String errorCodeOf(String body) {
        FreemiusResponses.ErrorEnvelope envelope =
                parse(body, FreemiusResponses.ErrorEnvelope.class);
        // A missing envelope, error object or blank code gives null; the code is returned trimmed.
        return envelope != null && envelope.error != null && !isBlank(envelope.error.code)
                ? envelope.error.code.trim() : null;
    }

    /**
     * Performs one request and captures the server time from the response
     * date, falling back to the local clock. The longer 15-second read timeout
     * applies only to requests with a body (activation and deactivation);
     * validations keep the four-second one.
     */
    private Response send(String method, String url, String jsonBody) {
        try {
            // A URL whose connection is not HTTP throws ClassCastException, which the
            // RuntimeException catch turns into a network failure.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(jsonBody != null ? SEAT_CHANGE_READ_TIMEOUT_MS : READ_TIMEOUT_MS);
                // Redirects are not followed.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("User-Agent", USER_AGENT);
                if (jsonBody != null) {
                    byte[] payload = jsonBody.getBytes(StandardCharsets.UTF_8);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    // The Content-Length is the UTF-8 byte count, not the character count of the
                    // JSON.
                    connection.setFixedLengthStreamingMode(payload.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(payload);
                    }
                }
                // This call sends the request and waits for the status line.
                int status = connection.getResponseCode();
                // getDate returns 0 when the response has no Date header, hence the local-clock
                // fallback.
                long serverTime = connection.getDate();
                if (serverTime <= 0) {
                    serverTime = System.currentTimeMillis();
                }
                if (isInconclusiveStatus(status)) {
                    // Report as a transport failure without reading the body.
                    return new Response(status, null, serverTime, "License service unavailable, HTTP " + status);
                }
                // Error statuses have their body on the error stream, which may be null; the body
                // then stays null.
                InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String body = null;
                if (stream != null) {
                    try (InputStream in = stream) {
                        body = readBody(in);
                    }
                }
                return new Response(status, body, serverTime, null);
            } finally {
                // Runs on every return and exception path inside the outer try.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException transport) {
            // Only the exception class name is logged, at FINE level.
            LOGGER.log(Level.FINE, "License request failed ({0})", transport.getClass().getSimpleName());
            // Status 0 and time 0 mark the transport failure; isSuccess is false because
            // transportFailure is set.
            return new Response(0, null, 0, "Network failure (" + transport.getClass().getSimpleName() + ")");
        }
    }

    /**
     * Null or malformed JSON gives null, which callers treat as an unusable answer rather than an
     * error.
     */
    private <T> T parse(String body, Class<T> type) {
        if (body == null) {
            return null;
        }
        try {
            return gson.fromJson(body, type);
        } catch (JsonParseException | IllegalStateException malformed) {
            return null;
        }
    }

    private static Long parseId(String value) {
        if (isBlank(value)) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException notNumeric) {
            return null;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String encode(String value) {
        try {
            // A null value encodes as an empty query parameter.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                body.append(buffer, 0, read);
                // The limit is checked after each chunk of up to 4096 chars, so slightly more than
                // the limit can be read before the check fails.
                if (body.length() > MAX_BODY_CHARS) {
                    throw new IOException("Response is unexpectedly large");
                }
            }
        }
        return body.toString();
    }

    static String applicationVersion() {
        try (InputStream in = FreemiusProvider.class.getResourceAsStream("/app.properties")) {
            if (in != null) {
                Properties properties = new Properties();
                properties.load(in);
                String version = properties.getProperty("version");
                // A value starting with "$" is treated as absent, as is a blank one.
                if (!isBlank(version) && !version.startsWith("$")) {
                    return version.trim();
                }
            }
        } catch (IOException | IllegalArgumentException unreadable) {
            LOGGER.log(Level.FINE, "Application version unavailable");
        }
        // Reached when the resource is missing, unreadable, or has no usable version.
        return "unknown";
    }
}
