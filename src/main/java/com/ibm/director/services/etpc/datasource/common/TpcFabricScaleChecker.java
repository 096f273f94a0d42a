/*
 * Wraps fabric-manager queries in static methods that add entry, exit and trace logging: fabrics,
 * switches, switch ports, connected ports, zone sets, zones and zone ports. The
 * IFabricManagerService proxy is passed into each call, so the class keeps no state beyond its
 * logger and class name. A caller chains them, feeding an ID or name returned by one query (fabric
 * ID, switch ID, zone set or zone name) into the next. Checked service exceptions are logged at
 * SEVERE and rethrown unchanged, except in the second phase of discoverFabrics. That phase filters
 * fabrics by their DETECTABLE attribute and turns any failure into a null result.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.fabric.api.IFabricManagerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n" + "\n" + "Licensed Materials - Property of Acme Systems\n" + "\n"
+ "(C) Copyright Acme Systems 2013 All Rights Reserved.\n" + "\n"
+ "US Government Users Restricted Rights - Use, duplication or\n"
+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Acme Systems.\n" + "\n" + "\n")
public class TpcFabricScaleChecker {

/**
 * Passed as the source class to every logp, entering and exiting call, so all records from this
 * class carry the same class name.
 */
private static final String CLASSNAME   = TpcFabricScaleChecker.class.getName();

/**
 * One logger shared by every static method; the isLoggable guards around each call keep the string
 * concatenation in the messages from running when that level is off.
 */
private static final Logger logger      = Logger.getLogger("com.ibm.director.storage.etpc");


/**
 * Every method here is static, so an instance is not needed to call them.
 */
public TpcFabricScaleChecker() {}

/**
 * Returns only fabric IDs whose DETECTABLE attribute is 1. It runs in two phases: the ID query
 * rethrows service exceptions, while the per-fabric attribute check logs any exception and returns
 * null.
 */
static public String[] discoverFabrics( IFabricManagerService fabProxy)
throws InvalidParameterException, TPCServerException, TPCRemoteException {
final String METHOD = "discoverFabrics(IFabricManagerService fabProxy)";
// entering logs at FINER, so the same level is tested before the call.
if (logger.isLoggable(Level.FINER)){
    logger.entering(CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)");
}
String[] allFabrics = null ;
String[] fabricIDs  = null;
// Never assigned, so getFabrics always receives null as its attribute argument.
HashMap<String, Object> attributeNames = null;

try {

    if (logger.isLoggable(Level.FINEST)){
        logger.logp(Level.FINEST, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.getFabrics(attributeNames)");
    }
    // The only call in this method whose checked exceptions reach the caller; the three catches
    // below log at SEVERE and rethrow the same object.
    fabricIDs = fabProxy.getFabrics(attributeNames);
    if (logger.isLoggable(Level.FINEST)){
        logger.logp(Level.FINEST, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", "Returned from TPC IFabricManagerService.getFabrics(attributeNames)");
    }
} catch (InvalidParameterException inc) {

    logger.logp(Level.SEVERE, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", "Error obtaining fabrics: " + inc.getLocalizedMessage());
    throw inc;
} catch (TPCServerException tse) {

    logger.logp(Level.SEVERE, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", "Error obtaining fabrics: " + tse.getLocalizedMessage());
    throw tse;
}
catch (TPCRemoteException tre) {

    logger.logp(Level.SEVERE, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", "Error obtaining fabrics: " + tre.getLocalizedMessage());
    throw tre;
}
try{
   if ( fabricIDs.length > 0) {
        // A set, so an ID returned twice is kept once, and the returned order is not the server's
        // order. For example, {"A","B","A"} with both detectable gives two entries in any order.
        Set<String> detectableFabricIDs =  new HashSet<String>();
        for ( int i =0 ; i< fabricIDs.length; i++ ) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", ": discoverFabrics: fabricID" + fabricIDs[i]);
                logger.logp(Level.FINEST, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.getFabricAttributes(new String[] {fabricIDs[i]}, null)");
            }
            // One remote call per fabric ID, each with a single-element ID array and a null
            // attribute list. Ten IDs mean ten round trips after the initial query.
            HashMap<String,Object>[] allAttribs = fabProxy.getFabricAttributes(new String[] {fabricIDs[i]}, null);
            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", "Returned from TPC IFabricManagerService.getFabricAttributes(new String[] {fabricIDs[i]}, null)");
            }
            // A null or empty attribute array skips that fabric without counting it as detectable
            // and without logging.
            if (allAttribs != null && allAttribs.length != 0) {
                // Only the first map is read, since one ID was requested. A missing DETECTABLE key
                // yields null, and intValue on the next line throws. A non-Integer value throws
                // ClassCastException here. Either way the whole method returns null, even if
                // earlier fabrics had already passed.
                Integer detectable =(Integer) allAttribs[0].get("DETECTABLE");
                // Only the exact value 1 keeps a fabric; 0 or any other number drops it.
                if ( detectable.intValue() ==  1){
                    detectableFabricIDs.add(fabricIDs[i]);
                }
            }
        }
        // toArray with a zero-length array sizes the result to the set; three detectable IDs give
        // a length-3 array.
        allFabrics = detectableFabricIDs.toArray(new String[0]);
   }
    // Logs each kept ID at FINE. When allFabrics is still null, reading its length here throws,
    // and the catch handles it.
    for (int i = 0; i < allFabrics.length; i++) {
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", ": discoverFabrics returned: " + allFabrics[i]);
        }
    }
   // A second FINE pass over the same IDs with a different message text.
   for (int j = 0; j < allFabrics.length; j++){
       if (logger.isLoggable(Level.FINE)){
           logger.logp(Level.FINE, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", ": discoverFabrics retrieved from TPC server: " + allFabrics[j]);
       }
   }
}catch(Exception e) {

    logger.logp(Level.WARNING, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)","discoverFabrics throws exception: " + e.getMessage());
   // Each stack frame goes out as its own WARNING record, so one failure produces one record per
   // frame.
   StackTraceElement[] mystack = e.getStackTrace();
    for ( int i=0; i < mystack.length; i++) {
        logger.logp(Level.WARNING, CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", "The Fabric check stack trace: " + mystack[i].toString());
    }
}

// Logs the same array that is returned: null after any failure in the filtering phase, otherwise
// the detectable IDs.
if (logger.isLoggable(Level.FINER)){
    logger.exiting(CLASSNAME, "discoverFabrics(IFabricManagerService fabProxy)", allFabrics);
}
return allFabrics;
}

/**
 * Lists the switches in one fabric through a single getSwitches call. switchAttrib is forwarded as
 * given, and the service's array is returned unchanged, which may be null.
 */
static public String[] discoverAllSwitches(String fabricID, HashMap switchAttrib, IFabricManagerService fabProxy) throws InvalidParameterException, TPCServerException, TPCRemoteException {
  final String METHOD = "discoverAllSwitches(String fabricID, HashMap switchAttrib,IFabricManagerService fabProxy)";
  if (logger.isLoggable(Level.FINER)){
      logger.entering(CLASSNAME,"discoverAllSwitches(String fabricID, HashMap switchAttrib,IFabricManagerService fabProxy)", fabricID);
  }
  String[] allSwitches = null ;
  try {
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllSwitches(String fabricID, HashMap switchAttrib,IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.getSwitches(fabricID, null)");
      }
      // The caller's switchAttrib map is passed straight through; the trace messages around this
      // call name null as the second argument, but the map is what is sent.
      allSwitches = fabProxy.getSwitches(fabricID, switchAttrib);
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllSwitches(String fabricID, HashMap switchAttrib,IFabricManagerService fabProxy)", "Returned from TPC IFabricManagerService.getSwitches(fabricID, null)");
      }
  }catch (InvalidParameterException inc) {

      // Logged at SEVERE and rethrown as the same exception object, so callers still see the
      // original type and message.
      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllSwitches(String fabricID, HashMap switchAttrib,IFabricManagerService fabProxy)", "Error obtaining switches: " + inc.getLocalizedMessage());
      throw inc;
  } catch (TPCServerException tse) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllSwitches(String fabricID, HashMap switchAttrib,IFabricManagerService fabProxy)", "Error obtaining switches: " + tse.getLocalizedMessage());
      throw tse;
  }
  catch (TPCRemoteException tre) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllSwitches(String fabricID, HashMap switchAttrib,IFabricManagerService fabProxy)", "Error obtaining switches: " + tre.getLocalizedMessage());
      throw tre;
  }
  if (logger.isLoggable(Level.FINER)){
      logger.exiting(CLASSNAME,"discoverAllSwitches(String fabricID, HashMap switchAttrib,IFabricManagerService fabProxy)", allSwitches);
  }
  return allSwitches;

}

/**
 * Lists the ports of one switch in a single getPortsForSwitch call. The optional attribute map is
 * forwarded, and the service's array, possibly null, is returned without checks.
 */
static public String[] discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy) throws InvalidParameterException, TPCServerException, TPCRemoteException {
  final String METHOD = "discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy)";
  if (logger.isLoggable(Level.FINER)){
      logger.entering(CLASSNAME,"discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy)", switchID);
  }
  String[] allPortsForSwitch = null ;
  try {
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.getPortsForSwitch(switchID, portAttrib)");
      }
      // Any InvalidParameterException, TPCServerException or TPCRemoteException from here passes
      // through the catches below after a SEVERE log.
      allPortsForSwitch = fabProxy.getPortsForSwitch(switchID, portAttrib);
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy)", "Returned from TPC IFabricManagerService.getPortsForSwitch(switchID, portAttrib)");
      }
  }catch (InvalidParameterException inc) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy)", "Error obtaining switchports: " + inc.getLocalizedMessage());
      throw inc;
  } catch (TPCServerException tse) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy)", "Error obtaining switchports: " + tse.getLocalizedMessage());
      throw tse;
  }
  catch (TPCRemoteException tre) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy)", "Error obtaining switchports: " + tre.getLocalizedMessage());
      throw tre;
  }
  if (logger.isLoggable(Level.FINER)){
      logger.exiting(CLASSNAME,"discoverAllPortsForSwitch(String switchID, HashMap portAttrib,IFabricManagerService fabProxy)", allPortsForSwitch);
  }
  return allPortsForSwitch;
}

/**
 * Returns the ports the service reports as connected to the given port WWN. It makes one
 * getPortsConnectedTo call and does no filtering.
 */
static public String[] discoverAllPortsConnected( String portWWN, IFabricManagerService fabProxy ) throws InvalidParameterException, TPCServerException, TPCRemoteException {
  final String METHOD ="discoverAllPortsConnected(String portWWN,IFabricManagerService fabProxy) ";
  if (logger.isLoggable(Level.FINER)){
      logger.entering(CLASSNAME,"discoverAllPortsConnected(String portWWN,IFabricManagerService fabProxy) ", portWWN);
  }
  String[] allPortConnected = null;

  try {
      if ( logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsConnected(String portWWN,IFabricManagerService fabProxy) ", "Calling TPC IFabricManagerService.getPortsConnectedTo(portWWN)");
      }
      // The result is not checked; a null or empty array goes back to the caller as it is.
      allPortConnected = fabProxy.getPortsConnectedTo(portWWN);
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsConnected(String portWWN,IFabricManagerService fabProxy) ", "Returned from TPC IFabricManagerService.getPortsConnectedTo(portWWN)");
      }
  }catch (InvalidParameterException inc) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsConnected(String portWWN,IFabricManagerService fabProxy) ", "Error obtaining ports conected: " + inc.getLocalizedMessage());
      throw inc;
  } catch (TPCServerException tse) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsConnected(String portWWN,IFabricManagerService fabProxy) ", "Error obtaining ports conected: " + tse.getLocalizedMessage());
      throw tse;
  }
  catch (TPCRemoteException tre) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsConnected(String portWWN,IFabricManagerService fabProxy) ", "Error obtaining ports conected: " + tre.getLocalizedMessage());
      throw tre;
  }
  if (logger.isLoggable(Level.FINER)){
      logger.exiting(CLASSNAME,"discoverAllPortsConnected(String portWWN,IFabricManagerService fabProxy) ", allPortConnected);
  }
  return allPortConnected;

}

/**
 * Lists a fabric's zone sets. The active flag is passed to getZoneSets unchanged, so the service
 * decides what each value selects. Unlike the switch and port methods, this one also rethrows
 * MissingParameterException.
 */
static public String[] discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy ) throws InvalidParameterException, TPCServerException, TPCRemoteException, MissingParameterException {
  final String METHOD ="discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)";
  if (logger.isLoggable(Level.FINER)){
      logger.entering(CLASSNAME,"discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)", fabricID);
  }
  String[] result = null;

  try {
      if ( logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.getZoneSets(fabricID, active)");
      }
      // The only remote call; its four checked exception types each get one SEVERE log line before
      // being rethrown.
      result = fabProxy.getZoneSets(fabricID, active);
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)", "Returned from TPC IFabricManagerService.getZoneSets(fabricID, active)");
      }
  }catch (InvalidParameterException inc) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)", "Error obtaining zone sets: " + inc.getLocalizedMessage());
      throw inc;
  } catch (TPCServerException tse) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)", "Error obtaining zone sets: " + tse.getLocalizedMessage());
      throw tse;
  }
  catch (TPCRemoteException tre) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)", "Error obtaining zone sets: " + tre.getLocalizedMessage());
      throw tre;
  }catch (MissingParameterException mpe) {

      // MissingParameterException is declared on this method only because getZoneSets can raise
      // it; it is logged and rethrown like the others.
      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)", "Error obtaining zone sets: " + mpe.getLocalizedMessage());
      throw mpe;
  }
  if (logger.isLoggable(Level.FINER)){
      logger.exiting(CLASSNAME,"discoverAllZoneSets( String fabricID, boolean active,IFabricManagerService fabProxy)", result);
  }
   return result;

}
/**
 * Lists zones for a fabric and zone set name through one getZones call, passing the active flag
 * through. The result is returned as the service gives it.
 */
static public String[] discoverAllZones( String fabricID, String ZoneSetName,boolean active,IFabricManagerService fabProxy )
throws InvalidParameterException, TPCServerException, TPCRemoteException, MissingParameterException {
  final String METHOD = "discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)";
  if (logger.isLoggable(Level.FINER)){
      logger.entering(CLASSNAME,"discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)", fabricID);
  }
  String[] result = null;

  try {
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.getZones(fabricID, ZoneSetName, active)");
      }
      // ZoneSetName is usually a value returned by discoverAllZoneSets for the same fabric and
      // active flag.
      result = fabProxy.getZones(fabricID, ZoneSetName, active);
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)", "Returned from TPC IFabricManagerService.getZones(fabricID, ZoneSetName, active)");
      }
  }catch (InvalidParameterException inc) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)", "Error obtaining zones: " + inc.getLocalizedMessage());
      throw inc;
  } catch (TPCServerException tse) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)", "Error obtaining zones: " + tse.getLocalizedMessage());
      throw tse;
  }
  catch (TPCRemoteException tre) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)", "Error obtaining zones: " + tre.getLocalizedMessage());
      throw tre;
  }catch (MissingParameterException mpe) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)", "Error obtaining zones: " + mpe.getLocalizedMessage());
      throw mpe;
  }
  if (logger.isLoggable(Level.FINER)){
      logger.exiting(CLASSNAME,"discoverAllZones( String fabricID, String ZoneSetName, boolean active,IFabricManagerService fabProxy)", result);
  }
  return result;

}
/**
 * Lists the ports configured in one zone. It calls verifyZone, then getPortsInZone, and returns
 * that array at once when it is non-empty. Otherwise it reads the zone's members through
 * getZoneMembers and logs each one. All four service exception types are logged at SEVERE and
 * rethrown.
 */
static public String[] discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)
throws InvalidParameterException, TPCServerException, TPCRemoteException, MissingParameterException {
  final String METHOD = "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)";
  if (logger.isLoggable(Level.FINER)){
      // Both identifying arguments go into one parameter array, so the FINER entry record shows
      // fabric and zone together.
      logger.entering(CLASSNAME,"discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", new String[]{fabricID, ZoneName});
  }
  String[] allPortsInZone = null ;
  String[] _allPortsInZone = null ;
  if (logger.isLoggable(Level.FINE)){
      logger.logp(Level.FINE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "discoverAllPortsInZone: ");
      logger.logp(Level.FINE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "The fabric: " + fabricID);
      logger.logp(Level.FINE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "The ZoneName: " + ZoneName );
      logger.logp(Level.FINE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "The Zone Active: " + active);
  }
  // Declared outside the member loop and overwritten on each pass; they only carry the current
  // member's values to the FINE log line.
  String ZM_Name      = null;
  Integer ZM_TYPE     = null;
  Integer ZM_VENDOR_TYPE = null;
  HashMap[] ZoneMembers = null;
  try {
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.verifyZone(fabricID, ZoneName)");
      }
      // The boolean only decides whether a FINE message is written. A false result does not stop
      // the method, and getPortsInZone is still called.
      boolean verification  =fabProxy.verifyZone(fabricID, ZoneName );
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Returned from TPC IFabricManagerService.verifyZone(fabricID, ZoneName)");
      }
      if (verification && logger.isLoggable(Level.FINE)){
              logger.logp(Level.FINE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "The zone: " + ZoneName + " exits in fabric "+ fabricID);
      }

      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.getPortsInZone(fabricID, ZoneName, active)");
      }
      // The first source of port names. A non-null, non-empty answer ends the method on the next
      // branch, so getZoneMembers is only called when this gives null or nothing.
      allPortsInZone  =fabProxy.getPortsInZone(fabricID, ZoneName , active );
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Returned from TPC IFabricManagerService.getPortsInZone(fabricID, ZoneName, active)");
      }
      if(allPortsInZone != null && allPortsInZone.length != 0) {
         for ( int i =0 ; i< allPortsInZone.length; i++ ){
             if (logger.isLoggable(Level.FINE)){
                 logger.logp(Level.FINE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "All Ports in Zone configured WWN format: " + i + " value: " + allPortsInZone[i]);
             }
         }
         if (logger.isLoggable(Level.FINER)){
             logger.exiting(CLASSNAME,"discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", allPortsInZone);
         }
         return allPortsInZone;
      }

      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Calling TPC IFabricManagerService.getZoneMembers(fabricID, ZoneName, active)");
      }
      // Called only after getPortsInZone returned null or an empty array.
      ZoneMembers = fabProxy.getZoneMembers(fabricID,ZoneName, active);
      if (logger.isLoggable(Level.FINEST)){
          logger.logp(Level.FINEST, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Returned from IFabricManagerService.getZoneMembers(fabricID, ZoneName, active)" );
      }
      // The array is expected to be non-null. A null value throws NullPointerException on length,
      // and the catch clauses below, all for checked service exceptions, do not handle it. An
      // empty array skips the loop.
      if (ZoneMembers.length != 0){
          // One slot per member, so the names line up by index with ZoneMembers. Three members
          // give a length-3 array.
          _allPortsInZone = new String[ ZoneMembers.length];
            for ( int i =0; i< ZoneMembers.length; i++){
             HashMap zoneMember = ZoneMembers[i];
             // NAME is cast to String; a member without that key leaves a null slot rather than
             // failing.
             ZM_Name =(String ) zoneMember.get("NAME");
             _allPortsInZone[i] = ZM_Name;
             // TYPE and VENDOR_TYPE are cast to Integer and only appear in the FINE message below;
             // a missing key prints as null, and a value of another type throws
             // ClassCastException.
             ZM_TYPE= (Integer)zoneMember.get("TYPE");
             ZM_VENDOR_TYPE=(Integer) zoneMember.get("VENDOR_TYPE");
             if (logger.isLoggable(Level.FINE)){
                 logger.logp(Level.FINE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Port in Zone configuration: " + ZM_Name + " TYPE: "+ ZM_TYPE + " V_TYPE: "+ ZM_VENDOR_TYPE);
             }
        }
      }
  }catch (InvalidParameterException inc) {

      // The message says verifying for every failure here, whether it came from verifyZone,
      // getPortsInZone or getZoneMembers.
      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Error verifying Zone: " + inc.getLocalizedMessage());
      throw inc;
  } catch (TPCServerException tse) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Error verifying Zone: " + tse.getLocalizedMessage());
      throw tse;
  }
  catch (TPCRemoteException tre) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Error verifying Zone: " + tre.getLocalizedMessage());
      throw tre;
  }catch (MissingParameterException mpe) {

      logger.logp(Level.SEVERE, CLASSNAME, "discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", "Error verifying Zone: " + mpe.getLocalizedMessage());
      throw mpe;
  }
  // Reached only when getPortsInZone gave null or an empty array.
  if (logger.isLoggable(Level.FINER)){
      logger.exiting(CLASSNAME,"discoverAllPortsInZone(String fabricID, String ZoneName, boolean active,IFabricManagerService fabProxy)", allPortsInZone);
  }
  // Returns allPortsInZone, the null or empty value from getPortsInZone. The member names gathered
  // in _allPortsInZone are not part of what is returned.
  return allPortsInZone;

  }

}
