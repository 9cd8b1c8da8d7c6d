// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// An Exchange Web Services session over ews-java-api, against the URL it is given.
package com.aspose.email;

import java.net.URI;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ConnectingIdType;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.ResolveNameSearchLocation;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.misc.ImpersonatedUserId;
import microsoft.exchange.webservices.data.misc.NameResolution;

public class EWSClient implements IEWSClient {
    private final ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);

    private EWSClient(String url, String username, String password) {
        service.setUrl(URI.create(url));
        service.setCredentials(new WebCredentials(username, password));
    }

    public static IEWSClient getEWSClient(String url, String username, String password) {
        return new EWSClient(url, username, password);
    }

    /** The transport choice of the library; ews-java-api has one. */
    public static void useSAAJAPI(boolean use) {
    }

    /** The directory's mailboxes, as the server resolves "SMTP:". */
    @Override
    public Contact[] getMailboxes() throws Exception {
        java.util.List<Contact> found = new java.util.ArrayList<>();
        for (NameResolution r : service.resolveName("SMTP:", ResolveNameSearchLocation.DirectoryOnly, false))
            found.add(new Contact(r.getMailbox().getAddress()));
        return found.toArray(new Contact[0]);
    }

    /** Acts as that user from now on; fails when the server refuses (the user's inbox is bound to check). */
    @Override
    public void impersonateUser(int idType, String id) throws Exception {
        // 1 principal name, 2 SID, 3 SMTP address (the callers pass 3 with an address)
        ConnectingIdType type = idType == 1 ? ConnectingIdType.PrincipalName
                : idType == 2 ? ConnectingIdType.SID : ConnectingIdType.SmtpAddress;
        service.setImpersonatedUserId(new ImpersonatedUserId(type, id));
        Folder.bind(service, WellKnownFolderName.Inbox);
    }

    @Override
    public void setTimeout(int milliseconds) {
        service.setTimeout(milliseconds);
    }
}
