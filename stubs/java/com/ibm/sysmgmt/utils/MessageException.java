// Stand-in for the host's message-carrying error (outside code not available here).
package com.ibm.sysmgmt.utils;

public class MessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageException(String message) {
        super(message);
    }
}
