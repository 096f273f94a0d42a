// Stand-in for the host's JPA persistence service (outside code not available here).
package com.ibm.sysmgmt.persistence.jpa.services;

import javax.persistence.EntityManager;

public interface IJPAServices {

    enum ConnectionType {
        READ
    }

    EntityManager createEntityManager(ConnectionType type);
}
