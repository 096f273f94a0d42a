/*
 * A mutable pair of an int internal ID and a long OID, with plain getters and setters and a
 * multi-line toString.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * This class is used to store the tpc Volume internal ID (Comes from TPC DB) and its 
 * related Director subsystem OID. 
 */
@Copyright(
        "\n\n" +
        "Licensed Materials - Property of IBM\n\n" +
        "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.\n\n\n"
    )
   public class TidOidPair {

       /**
        * Leaves tpcInternalID at the int default 0, so a pair built here cannot be told apart from
        * one whose ID really is 0.
        */
       public TidOidPair(long oid) {
            this.oid = oid;
       }
       
    public TidOidPair(int tid, long oid) {
        this.tpcInternalID = tid;
        this.oid = oid;
    }

    private int tpcInternalID;
    private long oid;

    public int getTpcInternalID() {
        return tpcInternalID;
    }

    public void setTpcInternalID(int tpcInternalID) {
        this.tpcInternalID = tpcInternalID;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    @Override
    public String toString(){
            StringBuffer sb = new StringBuffer();
            sb.append("\n"+getClass().getName());
            sb.append("\ntpcInternalID:   ");
            sb.append(tpcInternalID);
            sb.append("\noid: ");
            sb.append(oid);
            return sb.toString();
    }
}
