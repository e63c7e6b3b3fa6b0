package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.Widget;
import com.fr.report.core.cal.SE;
import com.fr.script.Calculator;
import com.fr.stable.script.ColumnRowRange;

/**
 * ElementCase result worksheet backed by an SE.
 */
public class ElementCaseResultWorkSheet extends PageRWorkSheet implements FormElementCaseResultProvider {
    public static final int TOOLBAR_SIZE = 20;
	private SE se;

	public ElementCaseResultWorkSheet(){

	}

	/**
	 * Construct.
	 * @param se
	 */
	public ElementCaseResultWorkSheet(SE se) {
		this.se = se;
	}

	/**
	 * Get SE.
	 * @return Report se
	 */
	public SE getSe() {
		return se;
	}

	/**
	 * Set SE.
	 * @param se Report se
	 */
	public void setSe(SE se) {
		this.se = se;
	}

	/**
	 * resolve Cell Element
	 * @param columnRowRange
	 * @return the object
	 */
	public Object resolveColumnRowRange(ColumnRowRange columnRowRange) {
		return se.resolveColumnRowRange(columnRowRange);
	}

	@Override
	/**
	 * 将xml转成ELementCase后，np的大小与当前的控件大小初始化
	 * 这里主要是判断ec的大小是否适合np，如果不适合则缩小到适合范围
	 * @param calculator
	 */
	public void shrinkToFitPaper(Calculator calculator){
		// The form is looked up under the TableDataSource.class key. With no form, or no widget
		// named after this block, the size is left unchanged.
		FormProvider form = (FormProvider) calculator.getAttribute(TableDataSource.class);
		if(form == null){
			return;
		}

		String name = getBlock().getBlockName();
		Widget widget = form.getWidgetByName(name);

		if(widget == null){
			return;
		}

		// TOOLBAR_SIZE is taken off each side, so a 300x200 widget allows at most 280x180.
		double maxWidth = widget.getContentWidth() - TOOLBAR_SIZE;
		double maxHeight = widget.getContentHeight() - TOOLBAR_SIZE;

		// A widget no larger than the toolbar allowance leaves no room, so no resize is done.
		if(maxWidth <= 0 || maxHeight <= 0){
			return;
		}
		resizeElementCase(maxWidth, maxHeight);
	}
	
}
