package com.fr.report.block;

import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;

/**
 * A block of a sheet: a named region, which is either a grid of cells or holds blocks.
 */
public interface Block {

    PolyBlockAttr getBlockAttr();

    String getBlockName();

    void setBlockName(String name);

    UnitRectangle getBounds();

    void setBounds(UnitRectangle bounds);

    /**
     * True for a grid of cells, false for a block that holds other blocks.
     */
    boolean isCells();

    void resetRowAndColumnLength();
}
