-- The host's resource tables (entities in stubs/java/host/services/JpaEntities.java) and their rows.
-- Subsystem 1001 hosts pools 2001, 2002 and contains volumes 3001, 3002 and drives 4001, 4002, 4004;
-- subsystem 1002 (a serial number holding '+') hosts pool 2003 and contains volume 3003, drive 4003.
create table Farm (OID bigint primary key, Guid varchar(32), SystemId varchar(64));
create table StorageSubsystem (OID bigint primary key, Guid varchar(32), Manufacturer varchar(64),
  MachineType varchar(16), Model varchar(16), SerialNumber varchar(64));
create table StoragePool (OID bigint primary key, Guid varchar(32), Name varchar(64), DisplayName varchar(64));
create table StorageVolume (OID bigint primary key, Guid varchar(32), DeviceID varchar(64), Name varchar(64),
  DisplayName varchar(64));
create table DiskDrive (OID bigint primary key, Guid varchar(32), DeviceID varchar(64), Name varchar(64),
  DisplayName varchar(64));
create table hosts_ResourcePool (Subsystem bigint not null references StorageSubsystem,
  Pool bigint not null references StoragePool, primary key (Subsystem, Pool));
create table contains_LogicalDevice (Subsystem bigint not null references StorageSubsystem,
  Device bigint not null, primary key (Subsystem, Device));
create table FCPort (OID bigint primary key, Guid varchar(32), PermanentAddress varchar(16));
create table Fabric (OID bigint primary key, Guid varchar(32), SystemId varchar(64));
create table Switch (OID bigint primary key, Guid varchar(32), SystemId varchar(64));
create table ZoneSet (OID bigint primary key, Guid varchar(32), Name varchar(64));
create table Zone (OID bigint primary key, Guid varchar(32), Name varchar(64));
create table SwitchPort (OID bigint primary key, Guid varchar(32), Name varchar(64));
create table ZoneMember (OID bigint primary key, Guid varchar(32), SystemId varchar(64));

insert into Farm values (901, '9C0E3F1A5B7D4E2F8A6C1B3D5E7F9A01', '127.0.0.1:9549');
insert into StorageSubsystem values
  (1001, '4F2A8C1E6B3D4A7F9E0C2B5D8A1F3E01', 'ACME', '9101', 'M1', '0000020064A0B1C2'),
  (1002, '4F2A8C1E6B3D4A7F9E0C2B5D8A1F3E02', 'ACME', '9102', '114', 'MX+7800421');
insert into StoragePool values
  (2001, '7B1D3F5A2C4E6A8B0D1F3A5C7E9B2D01', 'mdiskgrp0', 'pool0'),
  (2002, '7B1D3F5A2C4E6A8B0D1F3A5C7E9B2D02', 'mdiskgrp1', 'pool1'),
  (2003, '7B1D3F5A2C4E6A8B0D1F3A5C7E9B2D03', 'pool_a', 'pool0');
insert into StorageVolume values
  (3001, '2E4A6C8E0B2D4F6A8C0E2B4D6F8A0C01', '600507680181801F0000000000000001', 'vol0', 'vol0'),
  (3002, '2E4A6C8E0B2D4F6A8C0E2B4D6F8A0C02', '600507680181801F0000000000000002', 'vol1', 'vol1'),
  (3003, '2E4A6C8E0B2D4F6A8C0E2B4D6F8A0C03', '00173800421A0001', 'vol0', 'vol0');
insert into DiskDrive values
  (4001, '8D0F2B4D6F8A0C2E4A6C8E0B2D4F6A01', 'disk0', 'disk0', 'Drive 0'),
  (4002, '8D0F2B4D6F8A0C2E4A6C8E0B2D4F6A02', 'disk1', 'disk1', 'Drive 1'),
  (4003, '8D0F2B4D6F8A0C2E4A6C8E0B2D4F6A03', 'disk0', 'disk0', 'Drive 0'),
  (4004, '8D0F2B4D6F8A0C2E4A6C8E0B2D4F6A04', 'mdisk3', 'mdisk3', 'MDisk 3');
insert into hosts_ResourcePool values (1001, 2001), (1001, 2002), (1002, 2003);
insert into contains_LogicalDevice values
  (1001, 3001), (1001, 3002), (1001, 4001), (1001, 4002), (1001, 4004), (1002, 3003), (1002, 4003);
insert into FCPort values (5001, '3A5C7E9B1D3F5A7C9E1B3D5F7A9C1E01', '500123480140A1B2');
insert into Fabric values (6001, '5C7E9B1D3F5A7C9E1B3D5F7A9C1E3A01', '100000051E0A1B2C');
insert into Switch values (7001, '6D8F0A2C4E6B8D0F2A4C6E8B0D2F4A01', '100000051E0A1B2D');
insert into ZoneSet values (8001, '1F3B5D7F9A1C3E5B7D9F1A3C5E7B9D01', 'cfg_prod');
insert into Zone values (8101, '1F3B5D7F9A1C3E5B7D9F1A3C5E7B9D02', 'zone_host1_svc');
insert into SwitchPort values (8201, '1F3B5D7F9A1C3E5B7D9F1A3C5E7B9D03', 'port0');
insert into ZoneMember values (8301, '1F3B5D7F9A1C3E5B7D9F1A3C5E7B9D04', '500123480140A1B2');
