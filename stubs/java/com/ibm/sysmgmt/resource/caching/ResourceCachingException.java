// Stand-in for the host resource cache's error (outside code not available here).
package com.ibm.sysmgmt.resource.caching;

public class ResourceCachingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceCachingException(String message) {
        super(message);
    }

    public ResourceCachingException(String message, Throwable cause) {
        super(message, cause);
    }
}
