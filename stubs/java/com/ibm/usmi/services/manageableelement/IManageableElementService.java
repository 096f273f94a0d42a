// Stand-in for the host's manageable element service (outside code not available here).
package com.ibm.usmi.services.manageableelement;

import java.util.List;

public interface IManageableElementService {

    IManageableElement getByID(long oid);

    List<IManageableElement> getByGUID(String guid);
}
