// Stand-in for a host manageable endpoint (outside code not available here).
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IManageableEndpoint extends IManageableElement {
}
