// Stand-in for the host's storage device-type service (outside code not available here).
package com.ibm.director.tpc.service;

public interface ISCDeviceService {

    SCDeviceType getTypeByVersion(String apiVersion, String type, String[] hints);

    SCDeviceGroup getDeviceGroup(SCDeviceType type);
}
