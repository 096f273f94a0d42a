// Stand-in for the host's storage device groups (outside code not available here).
package com.ibm.director.tpc.service;

public enum SCDeviceGroup {
    SVC
}
