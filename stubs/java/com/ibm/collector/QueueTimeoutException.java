// Stand-in for the collector's queue timeout error (outside code not available here).
package com.ibm.collector;

public class QueueTimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
