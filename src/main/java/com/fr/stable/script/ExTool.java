package com.fr.stable.script;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The relations between cells: while relation creation is on, the name spaces that locate the
 * cells a formula refers to note that the current cell refers to them, so that a change of a
 * cell can be followed to the cells computed from it.
 */
public class ExTool {

    private boolean createRelation;
    /**
     * Keyed by reference, not equals, so two equal cell objects keep separate lists. Each cell
     * maps to the cells that refer to it.
     */
    private final Map<Object, List<Object>> dependents = new IdentityHashMap<Object, List<Object>>();

    public void setCreateRelation(boolean createRelation) {
        this.createRelation = createRelation;
    }

    public boolean isCreateRelation() {
        return createRelation;
    }

    /**
     * Notes that the cell refers to each of the others.
     */
    public void addRelation(Object cell, Object[] referred) {
        for (Object other : referred) {
            List<Object> list = dependents.get(other);
            if (list == null) {
                dependents.put(other, list = new ArrayList<Object>());
            }
            // A cell referring to itself is not recorded, and a referrer is listed only once per
            // cell.
            if (other != cell && !containsSame(list, cell)) {
                list.add(cell);
            }
        }
    }

    /**
     * The cells that refer to the cell, directly or through others, each once, nearest first.
     */
    public List<Object> getDependents(Object cell) {
        List<Object> found = new ArrayList<Object>();
        // Breadth-first over a list that grows while it is read. At i = -1 it reads the cell's own
        // referrers; later passes read theirs. Each cell is added once and the start cell never,
        // so cycles end. If B refers to A and C to B, A gives [B, C].
        for (int i = -1; i < found.size(); i++) {
            List<Object> list = dependents.get(i < 0 ? cell : found.get(i));
            for (int k = 0; list != null && k < list.size(); k++) {
                Object d = list.get(k);
                if (d != cell && !containsSame(found, d)) {
                    found.add(d);
                }
            }
        }
        return found;
    }

    private static boolean containsSame(List<Object> list, Object o) {
        for (Object e : list) {
            if (e == o) {
                return true;
            }
        }
        return false;
    }
}
