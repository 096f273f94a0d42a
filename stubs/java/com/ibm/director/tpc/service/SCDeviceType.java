// Stand-in for the host's storage device types (outside code not available here).
package com.ibm.director.tpc.service;

public enum SCDeviceType {
    SAN_VOLUME_CONTROLLER
}
