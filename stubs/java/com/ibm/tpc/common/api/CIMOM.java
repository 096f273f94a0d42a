// Stand-in for the storage server's CIM agent record (outside code not available here).
package com.ibm.tpc.common.api;

public class CIMOM {
    private String serviceUrl;
    private String displayName;
    private String protocol;
    private String userId;
    private String password;
    private String interopSchemaNamespace;
    private String dataSourceIpAddress;
    private String clusterIpAddress;
    private String alias;
    private String hiName;
    private String name;
    private String serviceId;
    private String probingAgentId;
    private String protocolVersion;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getInteropSchemaNamespace() {
        return interopSchemaNamespace;
    }

    public void setInteropSchemaNamespace(String interopSchemaNamespace) {
        this.interopSchemaNamespace = interopSchemaNamespace;
    }

    public String getDataSourceIpAddress() {
        return dataSourceIpAddress;
    }

    public String getClusterIpAddress() {
        return clusterIpAddress;
    }

    public String getAlias() {
        return alias;
    }

    public String getHiName() {
        return hiName;
    }

    public String getName() {
        return name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getProbingAgentId() {
        return probingAgentId;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }
}
