// Stand-in for the credential store's error (outside code not available here).
package com.ibm.usmi.server.security.cts.services;

public class CTSException extends Exception {

    private static final long serialVersionUID = 1L;

    public CTSException(String message) {
        super(message);
    }
}
