package com.fr.report.block;

import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * A block that is always cell-level. Its bounds come from its own column widths and row heights
 * and can't be set from outside.
 */
public class ElementCaseBlockImplement extends AbstractElementCase implements Block {
	private CellElementCaseCreator creator = null;
	private String blockName;

	/**
	 * creates a block whose cells are made by the given creator
	 *
	 */
	protected ElementCaseBlockImplement(CellElementCaseCreator creator) {
		this.creator = creator;
	}

	/**
	 * new a cell element that you want (it is CellElement implement Class).
	 *
	 * @return the new cell element
	 */
	@Override
	protected CellElement createDefaultCellElementCase() {
		return creator.createDefaultCellElementCase();
	}

	/**
	 * attributes of PolyBlock
	 *
	 * @return block attributes
	 */
	public PolyBlockAttr getBlockAttr() {
		// Callers get null here: this block carries no PolyBlock attributes.
		return null;
	}

	/**
	 * get the name of block
	 *
	 * @return block name
	 */
	public String getBlockName() {
		return this.blockName;

	}

	/**
	 * set the block name
	 *
	 * @param name the name that you want to call block
	 */
	public void setBlockName(String name) {
		this.blockName = name;
	}

	/**
	 * the region of block.
	 *
	 * @return the bounds starting at zero, sized by total column width and row height
	 */
	public UnitRectangle getBounds() {
			// The origin is always zero. Width and height are recomputed on every call, so
			// resizing a column or row changes the bounds at once.
			return new UnitRectangle(UNIT.ZERO, UNIT.ZERO, ReportHelper.getTotalColumnWidth(this), ReportHelper.getTotalRowHeight(this));
	}

	/**
	 * set the bounds
	 *
	 * @param bounds block bounds
	 */
	public void setBounds(UnitRectangle bounds) {
		// Bounds are derived from the column and row lists, so setting them is rejected.
		throw new UnsupportedOperationException();
	}

	/**
	 * a region whether is a cell-level or it contains blocks
	 *
	 * @return true when region is a cell-level
	 */
	public boolean isCells() {
		return true;
	}

	/**
	 * reset Widths and Heights
	 */
	public void resetRowAndColumnLength() {
		this.getColumnWidthList_DEC().reset();
		this.getRowHeightList_DEC().reset();
	}


}
