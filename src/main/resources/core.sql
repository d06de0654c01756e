-- Core database: the tables and columns that CcsContextContainer and MultiContextContainer query.
CREATE TABLE tbl_ldap_configs (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, enabled TEXT NOT NULL);
CREATE TABLE tbl_ldap_usr_grp (id INTEGER PRIMARY KEY, name TEXT NOT NULL, "desc" TEXT);
CREATE TABLE tbl_ldap_map_grp_conf (usrgrpid INTEGER NOT NULL, ldapconfid INTEGER NOT NULL);
CREATE TABLE tbl_usrgrp_device_map (grp_id INTEGER NOT NULL, device_id INTEGER NOT NULL);
CREATE TABLE tbl_device (device_id INTEGER PRIMARY KEY, extension TEXT NOT NULL, cidom_id INTEGER NOT NULL);
CREATE TABLE tbl_ci_domain (cidom_id INTEGER PRIMARY KEY, domain_id INTEGER NOT NULL);
CREATE TABLE tbl_domain (domain_id INTEGER PRIMARY KEY, main_number TEXT, area_code TEXT, country_code TEXT);
