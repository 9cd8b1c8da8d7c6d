/*
 * Obtains Microsoft Graph access tokens through MSAL, using a delegated sign-in that tries a
 * silent refresh before an interactive one, plus a separate app-only client-credential path. OAuth
 * settings come from a remote JSON file or hard-coded fallbacks and, with the token cache, refresh
 * token and usernames, live in static fields shared by every instance in the JVM. The constructor
 * loads the settings and builds the MSAL app when interactive; cache hooks keep tokenCacheString
 * and refreshToken in step after each MSAL call, and getGraphClient wraps a resulting token in a
 * Graph client.
 */
package com.BrineRix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.IClientCredential;
import com.microsoft.aad.msal4j.ITokenCacheAccessAspect;
import com.microsoft.aad.msal4j.ITokenCacheAccessContext;
import com.microsoft.aad.msal4j.InteractiveRequestParameters;
import com.microsoft.aad.msal4j.Prompt;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.RefreshTokenParameters;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.requests.GraphServiceClient;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import okhttp3.Request;

public class AccessTokenServiceSource implements GetAccessToken {

    /**
     * Set only by loadConfig and read by initMSAL, so a non-interactive instance relies on an
     * earlier interactive one in the same JVM having loaded them.
     */
    private static String CLIENT_ID;
    private static String REDIRECT_URI;
    private static String AUTHORITY;
    private static final Set<String> SCOPES = new HashSet<>();

    // Global static token cache (persistent per JVM)
    public static String tokenCacheString = null;
    public static String refreshToken = null;
    public static String globalUsername = null; // Store username

    private PublicClientApplication app;
    /**
     * Login hint for interactive sign-in; each constructor call overwrites it for all instances.
     */
    public static String username;

    private static final String CONFIG_URL =
            System.getProperty("microsoft.config.url", "https://www.app-config.example/json-one/mbox-converter-credential.json");

    /**
     * With interactive false neither the settings nor the MSAL app are set up; the first silent or
     * interactive call builds the app lazily from the current static settings.
     */
    public AccessTokenServiceSource(String username, boolean interactive) {
        AccessTokenServiceSource.username = normalize(username);
        if (interactive) {
            loadConfig();
            initMSAL();
        }
    }

    public AccessTokenServiceSource(String username) {
        this(username, true); // Default: Interactive mode
    }

    private static String normalize(String s) {
        return s == null ? null : s.trim().toLowerCase();
    }

    /**
     * Expects an office365 object with client_id, redirect_uri, authority and a scopes array; any
     * failure, such as a network error or a missing key, switches to the fallback values. Scopes
     * are cleared first so values from an earlier load do not linger.
     */
    private void loadConfig() {
        try (InputStreamReader r =
                     new InputStreamReader(new URL(CONFIG_URL).openStream())) {

            JsonObject obj = JsonParser.parseReader(r)
                    .getAsJsonObject()
                    .getAsJsonObject("office365");

            CLIENT_ID = obj.get("client_id").getAsString();
            REDIRECT_URI = obj.get("redirect_uri").getAsString();
            AUTHORITY = obj.get("authority").getAsString();

            SCOPES.clear();
            obj.getAsJsonArray("scopes")
               .forEach(e -> SCOPES.add(e.getAsString()));

            System.out.println("\u2714 OAuth config loaded");

        } catch (Exception e) {
            System.err.println("\u26a0 Using fallback OAuth configuration");
            // Fallback configuration
            CLIENT_ID = "YOUR_CLIENT_ID";
            REDIRECT_URI = "http://localhost:35075";
            AUTHORITY = "https://login.microsoftonline.com/common";
            SCOPES.clear();
            SCOPES.addAll(Arrays.asList("User.Read", "Mail.ReadWrite", "MailboxSettings.Read", "Calendars.ReadWrite", "Contacts.ReadWrite", "offline_access", "openid", "profile"));
        }
    }

    // ======================================================
    // MSAL CACHE (JSON)
    // ======================================================

    private void initMSAL() {
        try {
            PublicClientApplication.Builder builder =
                    PublicClientApplication.builder(CLIENT_ID)
                                           .authority(AUTHORITY);

            builder.setTokenCacheAccessAspect(new ITokenCacheAccessAspect() {

                @Override
                public void beforeCacheAccess(ITokenCacheAccessContext ctx) {
                    // Seeding MSAL's cache from the static string lets a newly built app see
                    // tokens obtained by an earlier one.
                    if (tokenCacheString != null)
                        ctx.tokenCache().deserialize(tokenCacheString);
                }

                @Override
                public void afterCacheAccess(ITokenCacheAccessContext ctx) {
                    if (ctx.hasCacheChanged()) {
                        // Update both token cache JSON and refresh token
                        tokenCacheString = ctx.tokenCache().serialize();
                        // The refresh token is re-read whenever the cache changes, so silent
                        // refresh uses the one MSAL most recently stored.
                        refreshToken = extractRefreshToken(tokenCacheString);
                    }
                }
            });

            app = builder.build();

        } catch (Exception ex) {
            throw new RuntimeException("MSAL initialization failed", ex);
        }
    }

    /**
     * Takes the secret of the first entry under the cache's RefreshToken section, in the JSON's
     * order; with several accounts cached only that first one is returned. Returns null when the
     * section is absent, empty or malformed.
     */
    private String extractRefreshToken(String cacheJson) {
        try {
            JsonObject root = JsonParser.parseString(cacheJson).getAsJsonObject();
            JsonObject rtSection = root.getAsJsonObject("RefreshToken");

            if (rtSection == null || rtSection.entrySet().isEmpty()) return null;

            return rtSection.entrySet()
                    .iterator()
                    .next()
                    .getValue()
                    .getAsJsonObject()
                    .get("secret")
                    .getAsString();

        } catch (Exception e) {
            System.err.println("\u26a0 Error extracting RT: " + e.getMessage());
            return null;
        }
    }

    // ======================================================
    // SILENT REFRESH (Using in-memory refreshToken)
    // ======================================================

    public String acquireTokenSilently() {
        try {
            // Silent mode depends solely on the in-memory refresh token, which is set only after
            // an MSAL call has written the cache in this JVM.
            if (refreshToken == null) {
                System.out.println("\u26a0 No in-memory refresh token \u2192 cannot do silent login.");
                return null;
            }

            if (app == null) {
                initMSAL();
            }

            // Silent refresh using refresh token
            RefreshTokenParameters params =
                    RefreshTokenParameters.builder(SCOPES, refreshToken)
                            .build();

            // join blocks until MSAL answers; a failed refresh surfaces as an exception and is
            // caught below.
            IAuthenticationResult result =
                    app.acquireToken(params).join();

            if (result == null || result.accessToken() == null)
                return null;

            System.out.println("\u2714 Silent refresh success.");
            // Records which account the refreshed token belongs to, for getUserName.
            globalUsername = normalize(result.account().username());
            return result.accessToken();

        } catch (Exception ex) {
            // Any failure, including an expired refresh token, is reported as null rather than
            // thrown.
            return null;
        }
    }

    // ======================================================
    // INTERACTIVE LOGIN
    // ======================================================

    public static class InteractiveAuthException extends Exception {
        public InteractiveAuthException(String msg) { super(msg); }
        public InteractiveAuthException(String msg, Throwable c) { super(msg, c); }
    }

    public String acquireTokenInteractively()
            throws InteractiveAuthException {

        try {
            if (app == null) {
                initMSAL();
            }

            URI redirect = new URI(REDIRECT_URI);

            // SELECT_ACCOUNT makes the sign-in page offer an account choice even though username
            // is passed as the login hint.
            InteractiveRequestParameters params =
                    InteractiveRequestParameters.builder(redirect)
                            .scopes(SCOPES)
                            .prompt(Prompt.SELECT_ACCOUNT)
                            .loginHint(username)
                            .build();

            IAuthenticationResult result =
                    app.acquireToken(params).join();

            if (result == null || result.accessToken() == null)
                throw new InteractiveAuthException("NULL token returned");

            // Remember the signed-in account
            globalUsername = normalize(result.account().username());
            System.out.println("\ud83d\udfe2 Interactive login success.");

            return result.accessToken();

        } catch (CompletionException ce) {
            // join wraps MSAL failures in CompletionException; unwrapping passes the underlying
            // MSAL error and message to the caller.
            Throwable cause = ce.getCause() != null ? ce.getCause() : ce;
            throw new InteractiveAuthException(cause.getMessage(), cause);

        } catch (Exception e) {
            throw new InteractiveAuthException(e.getMessage(), e);
        }
    }

	/**
	 * App-only client-credential sign-in with a secret for one tenant, whose ID is appended to the
	 * login authority path. It uses its own MSAL app without the cache hooks, so tokenCacheString
	 * and refreshToken are left unchanged. The .default scope requests whatever Graph permissions
	 * have been granted to the app.
	 */
	public static String acquireTokenFromUserCredential(String clientID, String clientSecret, String tenantID) throws InteractiveAuthException {
		try {
			String authorityUrl = "https://login.microsoftonline.com/" + tenantID;

			IClientCredential credential =  ClientCredentialFactory.createFromSecret(clientSecret);
					
			ConfidentialClientApplication confidentialApp = ConfidentialClientApplication.builder(clientID, credential)
					.authority(authorityUrl)
					.build();
														
			Set<String> scopes = Collections.singleton("https://graph.microsoft.com/.default");
			
			ClientCredentialParameters parameters = ClientCredentialParameters.builder(scopes).build();

			IAuthenticationResult result = confidentialApp.acquireToken(parameters).join();

			if (result == null || result.accessToken() == null) {
			    throw new InteractiveAuthException("Failed to acquire token: Result was null");
			}

			System.out.println("\ud83d\udfe2 Client Credentials (App-only) login success.");

			// No user signs in on this path, so getUserName afterwards reports the client ID.
			globalUsername = clientID; // Store client ID as username for app-only usage
			return result.accessToken();

		} catch (CompletionException ce) {		
			Throwable cause = ce.getCause() != null ? ce.getCause() : ce;
			throw new InteractiveAuthException("Client Credential Auth Failed: " + cause.getMessage(), cause);
					
		} catch (Exception e) {
			throw new InteractiveAuthException("Client Credential Auth Error: " + e.getMessage(), e);
		}
	}
	
    // ======================================================
    // ORCHESTRATOR
    // ======================================================

    @Override
    public String getAccessToken() {
        // Silent refresh first; only when it yields null is the user prompted interactively, and
        // that path's checked failure is rethrown unchecked.
        String t = acquireTokenSilently();
        if (t != null) return t;

        try {
            return acquireTokenInteractively();
        } catch (InteractiveAuthException e) {
            throw new RuntimeException("Interactive login failed: " + e.getMessage());
        }
    }

    /* ---------------------------------------------------------
       Interface methods
       --------------------------------------------------------- */

    @Override
    public String getRefreshAccessTokenForGraph() {
        // Never prompts: returns null when no refresh token is held or the refresh fails.
        return acquireTokenSilently();
    }

    @Override
    public String getUserName() {
        return globalUsername;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * This and the following getters up to getAccessTokenFromTokenCache ignore their arguments and
     * return fixed values, so callers get no token through them.
     */
    @Override
    public String getTokenRefreshFromTokenCache(String cacheFile) {
        return null;
    }

    @Override
    public String getPersonalAccessToken() {
        return null;
    }

    @Override
    public String getPersonalRefreshAccessTokenForGraph() {
        return null;
    }

    @Override
    public String getRefreshAccessToken() {
        return null;
    }

    @Override
    public boolean getAccessTokenExpiryFromTokenCache(String cacheFile) {
        return true; // Always reports expired
    }

    @Override
    public String getAccessTokenFromTokenCache(String cacheFile) {
        return null;
    }

    // ======================================================
    // GRAPH CLIENT
    // ======================================================

    public static GraphServiceClient<Request> getGraphClient(String token) {
        // The provider hands the same token to every request and never calls back into this class,
        // so a client keeps sending the token it was built with even after it expires.
        IAuthenticationProvider provider = request -> {
            CompletableFuture<String> f = new CompletableFuture<>();
            f.complete(token);
            return f;
        };
        GraphServiceClient<Request> client = GraphServiceClient.builder()
                .authenticationProvider(provider)
                .buildClient();
        // graph.api.url points the client at another Graph address; default the real one.
        client.setServiceRoot(System.getProperty("graph.api.url", client.getServiceRoot()));
        return client;
    }
}
