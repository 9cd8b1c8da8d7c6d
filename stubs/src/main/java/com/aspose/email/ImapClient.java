// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// An IMAP session over angus-mail, to the host and port it is given; with the OAuth flag the
// password is an access token, sent with XOAUTH2.
package com.aspose.email;

import jakarta.mail.Folder;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

import java.util.Properties;

public class ImapClient {
    private final String host, username, password;
    private final int port;
    private final boolean oauth;
    private int securityOptions = -1;
    private int timeout = 60000;
    private Store store;
    private Folder current;

    public ImapClient(String host, int port, String username, String password, boolean oauth) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.oauth = oauth;
    }

    /** 0: no TLS, 1: STARTTLS, 2: TLS from the start; any other: TLS from the start on port 993, else STARTTLS when offered. */
    public void setSecurityOptions(int securityOptions) {
        this.securityOptions = securityOptions;
    }

    public void setTimeout(int milliseconds) {
        timeout = milliseconds;
    }

    public void createConnection() throws MessagingException {
        boolean tls = securityOptions == 2 || (securityOptions != 0 && securityOptions != 1 && port == 993);
        String protocol = tls ? "imaps" : "imap";
        Properties props = new Properties();
        props.put("mail." + protocol + ".connectiontimeout", String.valueOf(timeout));
        props.put("mail." + protocol + ".timeout", String.valueOf(timeout));
        if (!tls && securityOptions != 0)
            props.put("mail.imap.starttls." + (securityOptions == 1 ? "required" : "enable"), "true");
        if (oauth)
            props.put("mail." + protocol + ".auth.mechanisms", "XOAUTH2");
        store = Session.getInstance(props).getStore(protocol);
        store.connect(host, port, username, password);
    }

    /** The folder in use: the inbox until another is chosen. */
    public ImapFolderInfo getCurrentFolder() throws MessagingException {
        if (current == null)
            current = store.getFolder("INBOX");
        return new ImapFolderInfo(current.getFullName());
    }

    public void close() throws MessagingException {
        if (store != null)
            store.close();
    }

    public void dispose() {
        try {
            close();
        } catch (MessagingException e) {
            // already gone
        }
        store = null;
    }
}
