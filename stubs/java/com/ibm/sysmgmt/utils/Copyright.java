// Stand-in for the host's copyright marker annotation (outside code not available here).
package com.ibm.sysmgmt.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Copyright {
    String value();
}
