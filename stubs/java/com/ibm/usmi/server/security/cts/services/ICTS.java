// Stand-in for the host's credential store service (outside code not available here).
package com.ibm.usmi.server.security.cts.services;

import java.util.List;

public interface ICTS {

    String addAuthRegistry(String name, char[] password, String registryType) throws CTSException;

    void associateTargetServiceToAuthRegistry(String targetService, String registryId, boolean isDefault)
            throws CTSException;

    List<IAuthRegistry> getAllAuthRegistriesByTargetService(String targetService) throws CTSException;

    void removeAuthRegistry(String registryId) throws CTSException;

    String addIdentity(String userPrincipal, ICredential credential, String registryId) throws CTSException;

    IIdentity getIdentityById(String identityId) throws CTSException;

    void removeIdentity(String identityId) throws CTSException;

    String addMapping(IIdentity source, IIdentity target, String targetService, String context) throws CTSException;

    List<IMapping> getMapping(String sourceUserPrincipal, String targetService, String context) throws CTSException;

    void removeMapping(String mappingId) throws CTSException;
}
