// Stand-in for the display text of a host task (outside code not available here).
package com.ibm.usmi.services.task;

import java.util.Locale;

public interface IDisplayInfo {

    String getTitle(Locale locale);
}
