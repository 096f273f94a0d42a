/*
 * Checked exception for this data-source layer that carries a message, an optional cause and an
 * optional integer error code. The error code is stored separately from the message and can be
 * changed after construction through setErrorcode.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2009, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor\n\n\n")
public class eTPCException extends Exception {
    /**
     * Fixed serial version so that serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = -6520013500084455681L;

    /**
     * Stays 0 unless a constructor taking errCode or setErrorcode sets it, so 0 means no code was given.
     */
    private int errCode = 0;

    public eTPCException(String Msg) {
        super(Msg);
    }

    public eTPCException(String Msg, Throwable Cause) {
        super(Msg, Cause);
    }

    /**
     * Chains to the message-only constructor and then records the code.
     */
    public eTPCException(String Msg, int errCode) {
        this(Msg);
        this.errCode = errCode;
    }

    public eTPCException(String Msg, int errCode, Throwable Cause) {
        this(Msg, Cause);
        this.errCode = errCode;
    }

    public int getErrorcode() {
        return this.errCode;
    }

    public void setErrorcode(int errCode) {
        this.errCode = errCode;
    }

    /**
     * With a non-null cause, the message is taken from the cause's toString. The error code stays
     * 0.
     */
    public eTPCException(Exception e) {
        super(e);
    }
}
