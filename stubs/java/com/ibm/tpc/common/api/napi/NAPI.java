// Stand-in for the storage server's native-interface data source record (outside code not available here).
package com.ibm.tpc.common.api.napi;

import com.ibm.tpc.common.api.StorageSubsystemType;
import com.ibm.tpc.common.api.SubsystemConnectionType;
import com.ibm.tpc.common.api.SubsystemCredentialStatus;

public class NAPI {
    private StorageSubsystemType deviceType;
    private String displayName;
    private String dataSourceIpAddress;
    private String userId;
    private String password;
    private String clusterIpAddress;
    private SubsystemConnectionType connectionType;
    private String napiIP;
    private SubsystemCredentialStatus credentialStatus;
    private String trustStoreLocation;
    private String trustStorePassphrase;
    private UploadSshKeysInfo sshKeysInfo;

    public StorageSubsystemType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(StorageSubsystemType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDataSourceIpAddress() {
        return dataSourceIpAddress;
    }

    public void setDataSourceIpAddress(String dataSourceIpAddress) {
        this.dataSourceIpAddress = dataSourceIpAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClusterIpAddress(String clusterIpAddress) {
        this.clusterIpAddress = clusterIpAddress;
    }

    public void setConnectionType(SubsystemConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public String getNapiIP() {
        return napiIP;
    }

    public void setNapiIP(String napiIP) {
        this.napiIP = napiIP;
    }

    public void setCredentialStatus(SubsystemCredentialStatus credentialStatus) {
        this.credentialStatus = credentialStatus;
    }

    public String getTrustStoreLocation() {
        return trustStoreLocation;
    }

    public void setTrustStoreLocation(String trustStoreLocation) {
        this.trustStoreLocation = trustStoreLocation;
    }

    public String getTrustStorePassphrase() {
        return trustStorePassphrase;
    }

    public void setTrustStorePassphrase(String trustStorePassphrase) {
        this.trustStorePassphrase = trustStorePassphrase;
    }

    public void setSshKeysInfo(UploadSshKeysInfo sshKeysInfo) {
        this.sshKeysInfo = sshKeysInfo;
    }
}
