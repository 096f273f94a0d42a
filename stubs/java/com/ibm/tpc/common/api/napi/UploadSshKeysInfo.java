// Stand-in for the storage server's SSH key upload settings of a data source (outside code not available here).
package com.ibm.tpc.common.api.napi;

public class UploadSshKeysInfo {
    private String cimomAddress;
    private String privateKeyLocation;
    private int uploadSshKeysType;

    public void setCimomAddress(String cimomAddress) {
        this.cimomAddress = cimomAddress;
    }

    public void setPrivateKeyLocation(String privateKeyLocation) {
        this.privateKeyLocation = privateKeyLocation;
    }

    public void setUploadSshKeysType(int uploadSshKeysType) {
        this.uploadSshKeysType = uploadSshKeysType;
    }
}
