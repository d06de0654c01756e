/*
 * Holds the id, name and description of one user group; only id and name have getters, and no
 * field changes after construction.
 */
package TelveNia;

/**
 * A user group: one row of tbl_ldap_usr_grp.
 */
public class LdapUserGroup {

    private int id;
    private String name;
    private String desc;

    public LdapUserGroup(int id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
