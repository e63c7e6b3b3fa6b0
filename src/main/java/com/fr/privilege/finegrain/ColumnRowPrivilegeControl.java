package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The roles a row or column (by index, -1 for none) is hidden from. In XML: a PrivilegeControl
 * element with an index attribute and a Role element (name attribute) per role.
 */
public class ColumnRowPrivilegeControl implements XMLable {

    /**
     * -1 stands for no row or column, as for a whole sheet. readXML falls back to it when the
     * index attribute is missing.
     */
    private int index = -1;
    /**
     * Keeps insertion order, so writeXML writes the roles in the order they were added or read. A
     * duplicate role is kept once.
     */
    private Set<String> invisibleRoles = new LinkedHashSet<String>();

    public ColumnRowPrivilegeControl() {
    }

    public ColumnRowPrivilegeControl(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void addInvisibleRole(String role) {
        invisibleRoles.add(role);
    }

    public void removeInvisibleRole(String role) {
        invisibleRoles.remove(role);
    }

    /**
     * Whether the row or column is hidden from a user with any of the roles.
     */
    public boolean checkInvisible(String[] roles) {
        // A null array of roles hides nothing.
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (invisibleRoles.contains(roles[i])) {
                return true;
            }
        }
        return false;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            index = reader.getAttrAsInt("index", -1);
        } else if ("Role".equals(reader.getTagName())) {
            invisibleRoles.add(reader.getAttrAsString("name", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeControl").attr("index", index);
        for (String role : invisibleRoles) {
            writer.startTAG("Role").attr("name", role).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ColumnRowPrivilegeControl cloned = (ColumnRowPrivilegeControl) super.clone();
        // The set is copied, so roles added to or removed from the clone leave the original as it
        // is.
        cloned.invisibleRoles = new LinkedHashSet<String>(invisibleRoles);
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRowPrivilegeControl && ((ColumnRowPrivilegeControl) o).index == index
                && ((ColumnRowPrivilegeControl) o).invisibleRoles.equals(invisibleRoles);
    }

    public int hashCode() {
        // The index alone: equals also compares the index, so equal controls have equal hashes.
        return index;
    }
}
