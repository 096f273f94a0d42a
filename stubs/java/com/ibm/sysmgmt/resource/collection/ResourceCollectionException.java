// Stand-in for the host resource collection's error (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceCollectionException(String message) {
        super(message);
    }
}
