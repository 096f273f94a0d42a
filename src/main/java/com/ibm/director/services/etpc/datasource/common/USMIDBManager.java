/*
 * Looks up storage resource identifiers in the persistence store through JPA queries built as
 * strings, using static methods and no shared state beyond the logger. queryUSMiOID turns a
 * resource type and its primary key into an internal OID wrapped in a TidOidPair.
 * queryResourceIDByOID goes the other way, from an OID to the Guid. queryNimitzOID finds the OID
 * of a pool, volume or disk inside one given subsystem. Each call opens its own read entity
 * manager from the activator's persistence service and closes it before it returns. Each reports
 * no match, or a runtime failure in the query, by a sentinel (null or -1) instead of throwing.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.persistence.jpa.services.IJPAServices;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor\n\n\n")
public class USMIDBManager {

    /**
     * Passed as the source class to every entering, exiting and logp call, so trace records name
     * this class even though the logger is shared under a broader name.
     */
    private static final String CLASSNAME = USMIDBManager.class.getName();
    private static final Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");

    /**
     * Picks the entity and the key attribute from rcsType and binds the key as positional
     * parameters. It returns the first matching OID, or null when nothing matches, when a
     * StorageSubsystem key cannot be split into four parts, or when the query throws a
     * RuntimeException.
     */
    public static TidOidPair queryUSMiOID(String priKey, String rcsType){
        final String methodName = "queryUSMiOID"; //NON-NLS-1$
        if (USMIDBManager.logger.isLoggable(Level.FINER)) {
            USMIDBManager.logger.entering(
                           USMIDBManager.CLASSNAME,
                           methodName);
        }
        // Each call gets its own entity manager on a READ connection, so nothing is cached between
        // lookups.
        IJPAServices jpaService = DataSourceActivator.getInstance().getPersistenceService();
        // create an entity manager.
        EntityManager em = jpaService.createEntityManager(
                            IJPAServices.ConnectionType.READ);
        StringBuffer sb = new StringBuffer();
        if (USMIDBManager.logger.isLoggable(Level.FINEST)) {
            USMIDBManager.logger.logp(
                           Level.FINEST,
                           USMIDBManager.CLASSNAME,
                           methodName,
                           "Primary key is " + priKey //NON-NLS-1$
                           );
        }

        // construct the following query
        // select obj.OID from [resource type] obj where obj.[key attribute]=[primary key]
        // values are bound as positional parameters
        String[] params = { priKey };

        sb.append("select obj.OID from ");
        // The key attribute depends on the type: SystemId for Farm, Fabric, Switch and ZoneMember;
        // Name for StoragePool, ZoneSet, Zone and SwitchPort; DeviceID for StorageVolume and
        // DiskDrive; PermanentAddress for FCPort.
        if (rcsType.equals("Farm")) {
            sb.append("Farm obj where obj.SystemId=?1");
        }
        else if (rcsType.equals("StorageSubsystem")) {
            // obtain MTMS
            final String[] mtms = USMIDBManager.getMTMS(priKey);
            // split with limit 4 yields at most four parts, so anything shorter means the key held
            // fewer than three '+' separators. The try has not begun, so em is closed here.
            if (mtms.length != 4) {
                if (USMIDBManager.logger.isLoggable(Level.FINEST)) {
                    USMIDBManager.logger.logp(
                            Level.FINEST,
                            USMIDBManager.CLASSNAME,
                            methodName,
                            "MTMS length is " + mtms.length
                            );
                }
                if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                    USMIDBManager.logger.exiting(
                            USMIDBManager.CLASSNAME,
                            methodName,
                            null);
                }
                em.close();
                return null;
            }
            // The four placeholders are filled in order from the split key. For example, "A+B+C+D"
            // binds Manufacturer=A, MachineType=B, Model=C and SerialNumber=D.
            sb.append("StorageSubsystem obj where obj.Manufacturer=?1");
            sb.append(" and obj.MachineType=?2");
            sb.append(" and obj.Model=?3");
            sb.append(" and obj.SerialNumber=?4");
            // From here on params holds four values, which the loop in the try binds to ?1 to ?4.
            params = mtms;
        }
        else if (rcsType.equals("StoragePool")) {
            sb.append("StoragePool obj where obj.Name=?1");
        }
        else if (rcsType.equals("StorageVolume")) {
            sb.append("StorageVolume obj where obj.DeviceID=?1");
        }
        else if (rcsType.equals("DiskDrive")) {
            sb.append("DiskDrive obj where obj.DeviceID=?1");
        }
        else if (rcsType.equals("FCPort")) {
            sb.append("FCPort obj where obj.PermanentAddress=?1");
        }
        else if (rcsType.equals("Fabric")) {
            sb.append("Fabric obj where obj.SystemId=?1");
        }
        else if (rcsType.equals("Switch")) {
            sb.append("Switch obj where obj.SystemId=?1");
        }
        else if (rcsType.equals("ZoneSet")) {
            sb.append("ZoneSet obj where obj.Name=?1");
        }
        else if (rcsType.equals("Zone")) {
            sb.append("Zone obj where obj.Name=?1");
        }
        else if (rcsType.equals("SwitchPort")) {
            sb.append("SwitchPort obj where obj.Name=?1");
        }
        else if (rcsType.equals("ZoneMember")) {
            sb.append("ZoneMember obj where obj.SystemId=?1");
        }
        // The finally block closes the entity manager on both returns inside the try and on the
        // caught exception.
        try {
            String queryStr = sb.toString();
            if (USMIDBManager.logger.isLoggable(Level.FINEST)) {
                USMIDBManager.logger.logp(
                               Level.FINEST,
                               USMIDBManager.CLASSNAME,
                               methodName,
                               "Query string is " + queryStr //NON-NLS-1$
                               );
            }
            Query q = em.createQuery(queryStr);
            // JPA positional parameters are numbered from 1, so array index i goes to parameter i
            // + 1.
            for (int i = 0; i < params.length; i++) {
                q.setParameter(i + 1, params[i]);
            }
            // getResultList returns a raw List. Selecting obj.OID is expected to yield Long
            // values.
            @SuppressWarnings("unchecked")
            final
            List<Long> resultList = q.getResultList();
            if (resultList == null || resultList.size() == 0) {
                if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                    USMIDBManager.logger.exiting(
                                   USMIDBManager.CLASSNAME,
                                   methodName,
                                   null);
                }
                return null;
            }
            // When several rows match, only the first is used. Unboxing happens here, inside the
            // try, so a null element would surface as a caught RuntimeException and the method
            // would return null.
            long oid = resultList.get(0);
            TidOidPair tPair = new TidOidPair(oid);
            if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                USMIDBManager.logger.exiting(
                               USMIDBManager.CLASSNAME,
                               methodName,
                               tPair);
            }
            return tPair;
        } catch (RuntimeException e) {
            USMIDBManager.logger.logp(
                           Level.SEVERE,
                           USMIDBManager.CLASSNAME,
                           methodName,
                           e.getMessage());
            if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                USMIDBManager.logger.exiting(
                               USMIDBManager.CLASSNAME,
                               methodName,
                               null);
            }
            return null;
        } finally {
            em.close();
        }
    }

    /**
     * Builds a query that selects Guid where OID equals the given value and returns the first Guid
     * found, or null when nothing matches or the query throws a RuntimeException.
     */
    public static String queryResourceIDByOID(long oid,  String rcsType) {
        final String methodName = "queryResourceIDByOID"; //NON-NLS-1$
        if (USMIDBManager.logger.isLoggable(Level.FINER)) {
            USMIDBManager.logger.entering(
                           USMIDBManager.CLASSNAME,
                           methodName);
        }
        IJPAServices jpaService = DataSourceActivator.getInstance().getPersistenceService();
        // create an entity manager.
        EntityManager em = jpaService.createEntityManager(
                            IJPAServices.ConnectionType.READ);
        StringBuffer sb = new StringBuffer();
        if (USMIDBManager.logger.isLoggable(Level.FINEST)) {
            USMIDBManager.logger.logp(
                           Level.FINEST,
                           USMIDBManager.CLASSNAME,
                           methodName,
                           "OID is " + oid //NON-NLS-1$
                           );
        }

        // construct the following query
        // select obj.Guid from [resource type] obj where obj.OID=oid

        sb.append("select obj.Guid from ");
        // Every branch differs only in the entity name. The oid is a long, so it is written into
        // the query as a literal and no parameters are bound.
        if (rcsType.equals("Farm")) {
            sb.append("Farm obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("StorageSubsystem")) {
            sb.append("StorageSubsystem obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("StoragePool")) {
            sb.append("StoragePool obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("StorageVolume")) {
            sb.append("StorageVolume obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("DiskDrive")) {
            sb.append("DiskDrive obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("FCPort")) {
            sb.append("FCPort obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("Fabric")) {
            sb.append("Fabric obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("Switch")) {
            sb.append("Switch obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("ZoneSet")) {
            sb.append("ZoneSet obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("Zone")) {
            sb.append("Zone obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("SwitchPort")) {
            sb.append("SwitchPort obj where obj.OID="+ oid);
        }
        else if (rcsType.equals("ZoneMember")) {
            sb.append("ZoneMember obj where obj.OID="+ oid);
        }
        try {
            String queryStr = sb.toString();
            if (USMIDBManager.logger.isLoggable(Level.FINEST)) {
                USMIDBManager.logger.logp(
                               Level.FINEST,
                               USMIDBManager.CLASSNAME,
                               methodName,
                               "Query string is " + queryStr //NON-NLS-1$
                               );
            }
            Query q = em.createQuery(queryStr);
            @SuppressWarnings("unchecked")
            final
            List<String> resultList = q.getResultList();
            if (resultList == null || resultList.size() == 0) {
                if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                    USMIDBManager.logger.exiting(
                                   USMIDBManager.CLASSNAME,
                                   methodName,
                                   null);
                }
                return null;
            }
            // When several rows share the OID, the first Guid returned is used.
            String guid = resultList.get(0);
            if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                USMIDBManager.logger.exiting(
                               USMIDBManager.CLASSNAME,
                               methodName,
                               guid);
            }
            return guid;
        } catch (RuntimeException e) {
            USMIDBManager.logger.logp(
                           Level.SEVERE,
                           USMIDBManager.CLASSNAME,
                           methodName,
                           e.getMessage());
            if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                USMIDBManager.logger.exiting(
                               USMIDBManager.CLASSNAME,
                               methodName,
                               null);
            }
            return null;
        } finally {
            em.close();
        }
    }

    /**
     * Splits the primary key into manufacturer, machine type, model and serial number.
     */
    private static String[] getMTMS(String priKey) {
        // The plus sign is escaped because split takes a regex, in which a bare + is a quantifier.
        // With a limit of 4, any further separators stay in the last element: "A+B+C+D+E" gives
        // ["A", "B", "C", "D+E"], while "A+B" gives only two parts.
        return priKey.split("\\+",4);
    }

    /**
     * storageMeid is treated as the OID of the owning subsystem. Pools and volumes are matched on
     * DisplayName and disks on a Name derived from objectType and objectId, each joined to that
     * subsystem. The method returns the OID found, or -1 when nothing matches or the query throws
     * a RuntimeException.
     */
    public static long queryNimitzOID(String objectId,
        String objectType, String objectName, String rcsType, long storageMeid) {
        final String methodName = "queryNimitzOID"; //NON-NLS-1$
        if (USMIDBManager.logger.isLoggable(Level.FINER)) {
            USMIDBManager.logger.entering(
                            USMIDBManager.CLASSNAME,
                            methodName);
        }
        IJPAServices jpaService = DataSourceActivator.getInstance().getPersistenceService();
        // create an entity manager.
        EntityManager em = jpaService.createEntityManager(
                             IJPAServices.ConnectionType.READ);
        StringBuffer sb = new StringBuffer();
        if (USMIDBManager.logger.isLoggable(Level.FINEST)) {
            USMIDBManager.logger.logp(
                            Level.FINEST,
                            USMIDBManager.CLASSNAME,
                            methodName,
                            "object_id: " + objectId //NON-NLS-1$
                                    + " object_type:" + objectType //NON-NLS-1$
                                    + " object_name:" + objectName //NON-NLS-1$
                                    + " rcsType:" + rcsType //NON-NLS-1$
                                    + " storageMeid:" + storageMeid //NON-NLS-1$
                            );
        }

        // The value stays null for types outside the three query branches, and the buffer then
        // stays empty, which is why the parameter binding below checks sb.length().
        String displayName = null;
        // construct query statement
        if (rcsType.equals("StorageSubsystem")) {
            // For a subsystem the given storageMeid is already the answer. This return is taken
            // before the try, so em is closed here.
            em.close();
            return storageMeid;
        }
        else if (rcsType.equals("StoragePool")) {
            displayName = objectName;
            // distinct drops duplicate OIDs produced by the join. The hosts_ResourcePool condition
            // keeps only pools of the subsystem whose OID is storageMeid, so equal display names
            // in other subsystems do not match.
            sb.append("SELECT distinct POOL1.OID from StoragePool POOL1, StorageSubsystem SUBSYSTEM1 ");
            sb.append("WHERE POOL1.DisplayName=:displayName ");
            sb.append("AND SUBSYSTEM1.hosts_ResourcePool.OID = POOL1.OID ");
            sb.append("AND SUBSYSTEM1.OID ="+storageMeid);
        }
        else if (rcsType.equals("StorageVolume")) {
            displayName = objectName;
            // Same shape as the pool query, but volumes are tied to the subsystem through
            // contains_LogicalDevice instead of hosts_ResourcePool.
            sb.append("SELECT distinct VOL1.OID from StorageVolume VOL1, StorageSubsystem SUBSYSTEM1 ");
            sb.append("WHERE VOL1.DisplayName=:displayName ");
            sb.append("AND SUBSYSTEM1.contains_LogicalDevice.OID = VOL1.OID ");
            sb.append("AND SUBSYSTEM1.OID ="+storageMeid);
        }
        else if (rcsType.equals("DiskDrive")) {
            if (objectType.equals("drive")) {
                // For example, objectType "drive" with objectId "5" gives the name "disk5", while
                // objectType "array" with objectId "2" gives "array2".
                displayName = "disk" + objectId;
            }
            else {
                displayName =  objectType + objectId;
            }
            sb.append("SELECT distinct DISK1.OID from DiskDrive DISK1, StorageSubsystem SUBSYSTEM1 ");
            sb.append("WHERE DISK1.Name=:displayName ");
            // Disks are tied to the subsystem through contains_LogicalDevice, like volumes, but
            // are matched on Name rather than DisplayName.
            sb.append("AND SUBSYSTEM1.contains_LogicalDevice.OID = DISK1.OID ");
            sb.append("AND SUBSYSTEM1.OID ="+storageMeid);
        }
        try {
            String queryStr = sb.toString();
            if (USMIDBManager.logger.isLoggable(Level.FINEST)) {
                USMIDBManager.logger.logp(
                                Level.FINEST,
                                USMIDBManager.CLASSNAME,
                                methodName,
                                "Query string is " + queryStr //NON-NLS-1$
                                );
            }
            Query q = em.createQuery(queryStr);
            // every non-empty query above uses the displayName parameter
            if (sb.length() > 0) {
                q.setParameter("displayName", displayName);
            }
            @SuppressWarnings("unchecked")
            final
            List<Long> resultList = q.getResultList();
            if (resultList == null || resultList.size() == 0) {
                if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                    USMIDBManager.logger.exiting(
                                    USMIDBManager.CLASSNAME,
                                    methodName,
                                    -1
                                    );
                }
                // -1 is the sentinel for no match; the catch block below returns it for failure as
                // well.
                return -1;
            }
            // The first OID of the distinct result is returned when more than one matches.
            long oid = resultList.get(0);
            if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                USMIDBManager.logger.exiting(
                                USMIDBManager.CLASSNAME,
                                methodName,
                                oid);
            }
            return oid;
        } catch (RuntimeException e) {
            // Only the message is logged at SEVERE. As with no match, the caller receives -1.
            USMIDBManager.logger.logp(
                            Level.SEVERE,
                            USMIDBManager.CLASSNAME,
                            methodName,
                            e.getMessage()
                            );
            if (USMIDBManager.logger.isLoggable(Level.FINER)) {
                USMIDBManager.logger.exiting(
                                USMIDBManager.CLASSNAME,
                                methodName,
                                -1
                                );
            }
            return -1;
        } finally {
            em.close();
        }
    }


}
