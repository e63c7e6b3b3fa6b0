package com.fr.report.core.cal;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the band repeated over the layers when its units expand across (group break):
 * the units of the band that come from one template unit form a group; each group takes the
 * layers side by side before the next group starts, so a group moves back by the layers of the
 * groups before it.
 */
public class ColumnRowGroupBreak {

    private final int group_count;
    private final int group_length;
    private final int group_move_back_length;
    private final List<Integer> groupOis = new ArrayList<Integer>();
    private final int[] oppoOi;

    /**
     * No groups.
     */
    public ColumnRowGroupBreak() {
        // An end before the start leaves the group list empty, so every unit maps to group 0 and
        // nothing moves back.
        this(0, 0, new int[0], 0, -1, 0);
    }

    /**
     * @param extraGroups    the copies of the groups beside the first layer: groups * (layers - 1)
     * @param groupCount     the number of groups in the band
     * @param oppoOi         the template unit of each unit across
     * @param oppoStartIndex the first unit of the band
     * @param oppoEndIndex   the last unit of the band
     * @param maxGroupSize   the units of the largest group, the length each group takes per layer
     */
    public ColumnRowGroupBreak(int extraGroups, int groupCount, int[] oppoOi, int oppoStartIndex, int oppoEndIndex, int maxGroupSize) {
        this.group_count = groupCount;
        this.group_length = maxGroupSize;
        // The division comes first and truncates: 6 extra groups over 3 groups is 2, times a group
        // length of 4 gives 8. Zero groups gives 0 instead of dividing by zero.
        this.group_move_back_length = groupCount == 0 ? 0 : extraGroups / groupCount * maxGroupSize;
        this.oppoOi = oppoOi;
        // Template units in the order they first come in the band; a start below 0 is raised to 0
        // and an end past the array is cut at its last unit.
        for (int i = Math.max(oppoStartIndex, 0); i <= oppoEndIndex && i < oppoOi.length; i++) {
            if (!groupOis.contains(oppoOi[i])) {
                groupOis.add(oppoOi[i]);
            }
        }
    }

    public int getGroup_count() {
        return group_count;
    }

    public int getGroup_length() {
        return group_length;
    }

    /**
     * How far each later group moves: the layers a group takes beside its first.
     */
    public int getGroup_move_back_length() {
        return group_move_back_length;
    }

    /**
     * The place, among the groups of the band, of the group of the unit; 0 outside the band.
     */
    public int getGroupIdByIndex(int index) {
        int id = index >= 0 && index < oppoOi.length ? groupOis.indexOf(oppoOi[index]) : -1;
        // A unit outside the array, or whose template unit is not in the band, maps to 0, the same
        // as the first group.
        return Math.max(id, 0);
    }
}
