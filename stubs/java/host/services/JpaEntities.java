// Stand-in for the host's persistent resource model: the entities that the plug-in's JPQL names
// (USMIDBManager), with the attributes it reads. Tables and rows: stubs/hostdb.sql.
package host.services;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

final class JpaEntities {

    static final Class<?>[] TYPES = { Farm.class, StorageSubsystem.class, StoragePool.class,
        LogicalDevice.class, StorageVolume.class, DiskDrive.class, FCPort.class, Fabric.class,
        Switch.class, ZoneSet.class, Zone.class, SwitchPort.class, ZoneMember.class };

    @MappedSuperclass
    abstract static class Resource {
        @Id long OID;
        String Guid;
    }

    @Entity(name = "Farm")
    static class Farm extends Resource {
        String SystemId;
    }

    @Entity(name = "StorageSubsystem")
    static class StorageSubsystem extends Resource {
        String Manufacturer, MachineType, Model, SerialNumber;
        // Hibernate's JPQL cannot step through a collection (SUBSYSTEM1.hosts_ResourcePool.OID),
        // so each association is a many-to-one over a link table holding one row per pool or
        // device: a query that follows it joins the link table, one row per link.
        @ManyToOne
        @JoinTable(name = "hosts_ResourcePool", joinColumns = @JoinColumn(name = "Subsystem"),
            inverseJoinColumns = @JoinColumn(name = "Pool"))
        StoragePool hosts_ResourcePool;
        @ManyToOne
        @JoinTable(name = "contains_LogicalDevice", joinColumns = @JoinColumn(name = "Subsystem"),
            inverseJoinColumns = @JoinColumn(name = "Device"))
        LogicalDevice contains_LogicalDevice;
    }

    @Entity(name = "StoragePool")
    static class StoragePool extends Resource {
        String Name, DisplayName;
    }

    @Entity(name = "LogicalDevice")
    @Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
    abstract static class LogicalDevice extends Resource {
        String DeviceID, Name, DisplayName;
    }

    @Entity(name = "StorageVolume")
    static class StorageVolume extends LogicalDevice {
    }

    @Entity(name = "DiskDrive")
    static class DiskDrive extends LogicalDevice {
    }

    @Entity(name = "FCPort")
    static class FCPort extends Resource {
        String PermanentAddress;
    }

    @Entity(name = "Fabric")
    static class Fabric extends Resource {
        String SystemId;
    }

    @Entity(name = "Switch")
    static class Switch extends Resource {
        String SystemId;
    }

    @Entity(name = "ZoneSet")
    static class ZoneSet extends Resource {
        String Name;
    }

    @Entity(name = "Zone")
    static class Zone extends Resource {
        String Name;
    }

    @Entity(name = "SwitchPort")
    static class SwitchPort extends Resource {
        String Name;
    }

    @Entity(name = "ZoneMember")
    static class ZoneMember extends Resource {
        String SystemId;
    }

    private JpaEntities() {
    }
}
