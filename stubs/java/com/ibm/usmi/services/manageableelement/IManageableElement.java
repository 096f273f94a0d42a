// Stand-in for a host manageable element (outside code not available here).
package com.ibm.usmi.services.manageableelement;

public interface IManageableElement {

    String getGUID();

    String getResourceType();

    void delete();
}
