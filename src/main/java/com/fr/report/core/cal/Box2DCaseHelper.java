package com.fr.report.core.cal;

/**
 * The rows (ROW) or the columns (COLUMN) of a computed box grid, with the template unit each of
 * them comes from ("oi").
 */
public class Box2DCaseHelper {

    public static final Box2DCaseHelper ROW = new Box2DCaseHelper(true);
    public static final Box2DCaseHelper COLUMN = new Box2DCaseHelper(false);

    private final boolean row;

    private Box2DCaseHelper(boolean row) {
        this.row = row;
    }

    /**
     * The template unit of each result unit.
     */
    public int[] getOiUnits(SE.Box2DCase boxCase) {
        return row ? boxCase.rowOi : boxCase.columnOi;
    }

    /**
     * The units of the other direction: columns for ROW, rows for COLUMN.
     */
    public int[] getOppoOiUnits(SE.Box2DCase boxCase) {
        return row ? boxCase.columnOi : boxCase.rowOi;
    }

    /**
     * The first (start) or last result unit that comes from the template unit; -1 when none does.
     */
    public int fresh(SE.Box2DCase boxCase, int templateIndex, boolean start) {
        return find(getOiUnits(boxCase), templateIndex, start);
    }

    public int freshOppo(SE.Box2DCase boxCase, int templateIndex, boolean start) {
        return find(getOppoOiUnits(boxCase), templateIndex, start);
    }

    /**
     * Scans every unit; with start it stops at the first match, else keeps the last. Example: oi
     * {0,1,1,2} and templateIndex 1 give 1 with start, 2 without.
     */
    private static int find(int[] oi, int templateIndex, boolean start) {
        int found = -1;
        for (int i = 0; i < oi.length; i++) {
            if (oi[i] == templateIndex) {
                found = i;
                if (start) {
                    break;
                }
            }
        }
        return found;
    }
}
