// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A session with an Exchange Web Services server (see EWSClient).
package com.aspose.email;

public interface IEWSClient {
    Contact[] getMailboxes() throws Exception;

    void impersonateUser(int idType, String id) throws Exception;

    void setTimeout(int milliseconds);
}
