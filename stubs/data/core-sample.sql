-- Stand-in core database rows: the phone +49 (89) 7220-100 belongs to the user group "staff",
-- which searches the LDAP configuration "ccs_ldap".
INSERT INTO tbl_ldap_configs (id, name, enabled) VALUES (1, 'ccs_ldap', 'yes');
INSERT INTO tbl_ldap_usr_grp (id, name, "desc") VALUES (1, 'staff', 'All staff');
INSERT INTO tbl_ldap_map_grp_conf (usrgrpid, ldapconfid) VALUES (1, 1);
INSERT INTO tbl_domain (domain_id, main_number, area_code, country_code) VALUES (1, '7220', '89', '49');
INSERT INTO tbl_ci_domain (cidom_id, domain_id) VALUES (1, 1);
INSERT INTO tbl_device (device_id, extension, cidom_id) VALUES (1, '100', 1);
INSERT INTO tbl_usrgrp_device_map (grp_id, device_id) VALUES (1, 1);
