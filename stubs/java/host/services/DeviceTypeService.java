// Stand-in for the host's storage device-type service: a subsystem whose type text names SVC is a
// SAN_VOLUME_CONTROLLER, in group SVC; other types are not known here (null).
package host.services;

import com.ibm.director.tpc.service.ISCDeviceService;
import com.ibm.director.tpc.service.SCDeviceGroup;
import com.ibm.director.tpc.service.SCDeviceType;

public class DeviceTypeService implements ISCDeviceService {

    public SCDeviceType getTypeByVersion(String apiVersion, String type, String[] hints) {
        return type != null && type.trim().toUpperCase().startsWith("SVC") ? SCDeviceType.SAN_VOLUME_CONTROLLER : null;
    }

    public SCDeviceGroup getDeviceGroup(SCDeviceType type) {
        return type == SCDeviceType.SAN_VOLUME_CONTROLLER ? SCDeviceGroup.SVC : null;
    }
}
