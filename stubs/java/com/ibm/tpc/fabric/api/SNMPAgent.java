// Stand-in for the storage server's SNMP agent record (outside code not available here).
package com.ibm.tpc.fabric.api;

public class SNMPAgent {
    private String ipAddress;
    private String dnsName;
    private String readCommunity;
    private String writeCommunity;

    public SNMPAgent(String ipAddress, String dnsName, String readCommunity, String writeCommunity) {
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.readCommunity = readCommunity;
        this.writeCommunity = writeCommunity;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
