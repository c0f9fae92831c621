-- The tables the code reads, on H2 (README.md, "Stand-ins"); run by INIT=RUNSCRIPT (database.properties).
-- Flags the code reads as numbers are BOOLEAN; TableChangeSubscriber hands them on as 't' or 'f'.
CREATE TABLE IF NOT EXISTS ProcessNode (
	pkid VARCHAR(36) PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	enableauditlog BOOLEAN NOT NULL DEFAULT FALSE,
	tkprocessnoderole INT NOT NULL DEFAULT 1,
	tknodeusage INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS TypeService (
	Enum INT PRIMARY KEY,
	Name VARCHAR(100) NOT NULL
);
CREATE TABLE IF NOT EXISTS ProcessNodeService (
	pkid VARCHAR(36) PRIMARY KEY,
	fkProcessNode VARCHAR(36) NOT NULL,
	tkService INT NOT NULL
);
CREATE TABLE IF NOT EXISTS TypeMonitor (
	Enum INT PRIMARY KEY,
	Name VARCHAR(50) NOT NULL
);
CREATE TABLE IF NOT EXISTS AlarmConfig (
	pkid VARCHAR(36) PRIMARY KEY,
	fkProcessNodeService VARCHAR(36) NOT NULL,
	tkMonitor INT NOT NULL,
	tkAlarmSeverity INT NOT NULL,
	MonitorStatus BOOLEAN NOT NULL DEFAULT TRUE,
	Server VARCHAR(255) NOT NULL DEFAULT ''
);
-- the monitors, numbered as GenericAlarmWrapper.getMonitorName numbers them
INSERT INTO TypeMonitor (Enum, Name) SELECT * FROM (VALUES (0, 'Event Log'), (1, 'Sys Log'), (2, 'AST'),
	(3, 'SDI'), (4, 'SDL'), (5, 'Data Collector'), (6, 'SNMP Traps')) WHERE NOT EXISTS (SELECT * FROM TypeMonitor);
-- The admin web application's tables (CMUINavigationTag, the form handlers); their flags are 't' or 'f'.
CREATE TABLE IF NOT EXISTS AppServer (
	name VARCHAR(50) NOT NULL,
	tkappserver INT NOT NULL,
	administrationurl VARCHAR(255),
	enduserurl VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS LdapCustomFilter (
	pkid VARCHAR(36) PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	filter VARCHAR(1024) NOT NULL
);
-- a single record
CREATE TABLE IF NOT EXISTS LdapSystemConfig (
	syncenabled CHAR(1) NOT NULL DEFAULT 'f',
	tkldapserver INT,
	useridattributename VARCHAR(64)
);
INSERT INTO LdapSystemConfig (syncenabled) SELECT 'f' WHERE NOT EXISTS (SELECT * FROM LdapSystemConfig);
CREATE TABLE IF NOT EXISTS EndUser (
	pkid VARCHAR(36) PRIMARY KEY,
	userid VARCHAR(128) NOT NULL,
	firstname VARCHAR(64),
	lastname VARCHAR(64)
);
-- units of each device class that an end user holds, with the user's SNR and EM flags
CREATE TABLE IF NOT EXISTS LicensingResourceUsage (
	fkenduser VARCHAR(36),
	tin INT NOT NULL DEFAULT 0,
	copper INT NOT NULL DEFAULT 0,
	bronze INT NOT NULL DEFAULT 0,
	silver INT NOT NULL DEFAULT 0,
	gold INT NOT NULL DEFAULT 0,
	telepresence INT NOT NULL DEFAULT 0,
	adjunct INT NOT NULL DEFAULT 0,
	unknowndevice INT NOT NULL DEFAULT 0,
	snr CHAR(1) NOT NULL DEFAULT 'f',
	em CHAR(1) NOT NULL DEFAULT 'f'
);
