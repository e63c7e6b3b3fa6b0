/*
 * Builds and walks the parent-child tree of cells for a sheet that is executed layer by layer,
 * then finds the data set that drives it. The constructor prepares a calculator that holds the
 * report, its workbook, the live data map and the parameter namespace, and it logs any unsupported
 * settings. The call order is fixed: buildGenealogy fills the genealogy grid, then dealwith_layer
 * collects the root members, loads resultSet from the first root bound to a DSColumn, and widens
 * every rect to cover its descendants. After that, iterateFamilyMemberArray hands groups of
 * members whose rows overlap to a FamilyMemberIteratorAction.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.core.cal.Rect;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 分层报表的执行器
 */
public abstract class LayerSheetExecuter extends SheetExecuter {
	protected TableData data = null;
	
	protected DataModel resultSet = null;
	
	protected DSColumn dsColumn = null;
    
    protected WorkSheet report;
    
    protected int report_shrink_mode = 3;
	
	protected LayerFamilyMember[][] genealogy; //带血缘的celements.
	
	//repeat head/foot
	protected FT repeat_page_head_rows = null;
	protected FT repeat_page_foot_rows = null;
    
	protected LayerSheetExecuter(WorkSheet report, Map parameterMap){
		super(parameterMap);
        
		this.report = report;
		
        ReportPageAttrProvider _attr = report.getReportPageAttr();
        
		if (_attr != null) {
			// repeat rows of header.
			int repeatHeadRowFrom = _attr.getRepeatHeaderRowFrom();
			int repeatHeadRowTo = _attr.getRepeatHeaderRowTo();
			// A range is kept only when it starts at a non-negative row and does not run
			// backwards; otherwise the field stays null.
			if (repeatHeadRowTo >= repeatHeadRowFrom && repeatHeadRowFrom >= 0) {
				repeat_page_head_rows = new FT(repeatHeadRowFrom, repeatHeadRowTo + 1);
			}

			// repeat rows of footer.
			int repeatFootRowFrom = _attr.getRepeatFooterRowFrom();
			int repeatFootRowTo = _attr.getRepeatFooterRowTo();
			if (repeatFootRowTo >= repeatFootRowFrom && repeatFootRowFrom >= 0) {
				repeat_page_foot_rows = new FT(repeatFootRowFrom, repeatFootRowTo + 1);
			}
		}
		
		calculator = Calculator.createCalculator();
		calculator.setAttribute("isLayerTypeReport", true);
        calculator.setAttribute(Report.class, report);
        calculator.setAttribute(TableDataSource.class, report.getTemplateWorkBook());
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);
        
        report_shrink_mode = ReportUtils.getReportSettings(report).getShrinkToFitMode();
        
		// Each name is bound to its own text so the token passes through formula evaluation
		// unchanged.
		try {
			//用于替换totalPage和pageNumber
			calculator.set("$$totalPage_number", "$$totalPage_number");
			calculator.set("$$page_number", "$$page_number");
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

        // The parameter namespace is pushed after the attributes and bindings above are set, so
        // every later evaluation on this calculator can resolve the caller's parameters.
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
		
		checkUnSupportedFunction();
	}
	
    /**
     * 分层报表所不支持的功能在这儿统一报错一下
     */
    private void checkUnSupportedFunction(){
        
        //列模式的报表不支持
        WorkSheetAttr wsa = report.getWorkSheetAttr();
        // These checks only log errors; construction goes on either way. Any direction value other
        // than 2 is reported.
        if (wsa != null && wsa.getDirection() != 2) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_columns")); 
        }
        
        //悬浮元素不支持分层报表
        Iterator flotIt = report.floatIterator();
        
        if(flotIt.hasNext()){
           FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_float")); 
        }
        
    }

	/**
	 * 通过父子关系作图..
	 */
	protected void buildGenealogy(){
		// The grid is indexed [row][column] and sized to the sheet, so every template cell has
		// exactly one slot. A slot stays null until its cell is built.
		genealogy = new LayerFamilyMember[report.getRowCount()][report.getColumnCount()];
		
		List ce_ccing = new ArrayList();
		Iterator ceIt = report.cellIterator();
		while(ceIt.hasNext()){
			TemplateCellElement ce = (TemplateCellElement)ceIt.next();
			
			buildFamilyMember(ce, ce_ccing);
		}
	}
	
	/**
	 * repeat a cell recursively to calculate it's parent cell and it's sons
	 */
	protected LayerFamilyMember buildFamilyMember(TemplateCellElement ce, List ce_ccing){
		// ce_ccing holds the cells on the current recursion path, from the outermost caller down
		// to this cell.
		if(ce == null || ce_ccing == null) return null;
		
		//already built.
		if(genealogy[ce.getRow()][ce.getColumn()] != null){
			// The grid acts as a memo, so a cell that is reached from several children is built
			// only once.
			return genealogy[ce.getRow()][ce.getColumn()];
		}
			
		if(ce_ccing.contains(ce)){
			// The repeated cell is appended before throwing, so the message shows the path closing
			// on itself. For example, A1→B1→A1.
			ce_ccing.add(ce);
			throw new DeathCycleException("Death cycle exists when calculate parent: " + ce_ccing);
		}
		
		ce_ccing.add(ce);
		
		
		CellExpandAttr attr = ce.getCellExpandAttr();
		LayerFamilyMember leftParent = null; 
		LayerFamilyMember upParent = null;
		
		//左上
		ColumnRow parent_columnrow;
		
		if((parent_columnrow = attr.getLeftParentColumnRow())!= null){
			//recursive.
			TemplateCellElement parent = report.getTemplateCellElement(parent_columnrow.column, parent_columnrow.row);
			// Parents are built first, so they are already in the grid before this member links to
			// them. If no cell exists at the parent position, the recursion returns null and this
			// side has no parent.
			leftParent = buildFamilyMember(parent, ce_ccing);
		}
		
		if((parent_columnrow = attr.getUpParentColumnRow())!= null){
			//recursive.
			TemplateCellElement parent = report.getTemplateCellElement(parent_columnrow.column, parent_columnrow.row);
			upParent = buildFamilyMember(parent, ce_ccing);
		}
		
		//若非普通对象作为ds字段._String, _Number,...
		//仍为其建立家族关系, column为空.
		TableDataColumn column = null;
		
		//分组类型判断
		boolean isGroup = false;
		
		Object ce_v = ce.getValue();
		if((ce_v instanceof DSColumn)){
			column = ((DSColumn)ce_v).getColumn();
			
			RecordGrouper rg = ((DSColumn)ce_v).getGrouper();
			
			if (rg instanceof FunctionGrouper) {
				// Only a FunctionGrouper can mark a cell as grouped. Other groupers and values
				// that are not DSColumn leave isGroup false.
				isGroup = ((FunctionGrouper) rg).getDivideMode() != 1;
			}
		}
		
		LayerFamilyMember member = new LayerFamilyMember(ce, leftParent, upParent, column, isGroup);
		genealogy[ce.getRow()][ce.getColumn()] = member;
		
		// The cell leaves the path only after it is stored, so a later visit finds it in the grid
		// instead of raising a cycle.
		ce_ccing.remove(ce);

		// Links go both ways. The child keeps its parents through the constructor, and each parent
		// collects the child in sons, which refresh_rect walks.
		if(leftParent != null){
			if(leftParent.sons == null) leftParent.sons = new ArrayList();
			
			leftParent.sons.add(member);
		}
		
		if(upParent != null){
			if(upParent.sons == null) upParent.sons = new ArrayList();
			
			upParent.sons.add(member);
		}


		return member;
	}
	
	
	/**
	 * deal with each LayerFamilyMember according to the specified algorithm.
	 * 
	 * @param fm_array		all FamilyMember need to deal with.
	 * @param action		algorithm.
	 */
	protected void iterateFamilyMemberArray(LayerFamilyMember[] fm_array, FamilyMemberIteratorAction action){
		
		//sort order by rect.top
		sort_FamilyMemberArray(fm_array);
		// The index moves forward only inside the inner loop, and always at least once, because a
		// member's own top never exceeds its own bottom. Example with top..bottom values 0..1,
		// 1..3 and 4..4: the first group takes the first two members and its bottom grows to 3.
		// The third member's top, 4, is greater than 3, so it starts the next group.
		for(int _i = 0; _i < fm_array.length; ){
			//save concurrent.
			List concurrent_family_member_list = new ArrayList();
			
			//get _fmw.
			LayerFamilyMember fmw = fm_array[_i];
			
			//a cannot be concurrent with c unless b is concurrent with c
			int bottom = fmw.rect.bottom;
			//fm: Family Member
			LayerFamilyMember below_next = fmw;		
			
			//此数组已根据top排序
			while(below_next.rect.top <= bottom){
				
				bottom = Math.max(bottom, below_next.rect.bottom);
				
				concurrent_family_member_list.add(below_next);
				
				if(++_i >= fm_array.length) break;
				
				below_next = fm_array[_i];				
			}
			
			//if run give a script to break the layer report reader, then break the loop.
			if(action.run(fmw, concurrent_family_member_list, bottom)) return;
		}

	}
		
    protected void dealWithShrink(CellElement cell, Report report){
        if(cell == null || report == null) return;
        
        CellGUIAttr gui_attr = cell.getCellGUIAttr();
        if(gui_attr == null) gui_attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        
        // Row height is shrunk when the cell's adjust mode is 1, or when the cell is in mode 3 and
        // the report-wide mode is 1. The column-width check below follows the same rule with 2.
        if((report_shrink_mode == 1 && gui_attr.getAdjustMode() == 3) ||
                   gui_attr.getAdjustMode() == 1){
            if(report instanceof ElementCase){
                ((ElementCase)report).shrinkTOFitRowHeightForCellElement(cell);
            }
        }
        
        if((report_shrink_mode == 2 && gui_attr.getAdjustMode() == 3) ||
                gui_attr.getAdjustMode() == 2){
            if(report instanceof ElementCase){
                ((ElementCase)report).shrinkTOFitColumnWidthForCellElement(cell);
            }
        }
        
		
	}
	
	/**
	 * sort FamilyMemberArray
	 * 
	 * @param fm_array		The passed array that need to be sorted.
	 */
	protected void sort_FamilyMemberArray(LayerFamilyMember[]fm_array){
		if(fm_array == null) return;
		
		// The sort works in place, so the caller's array order changes. Arrays.sort on objects is
		// stable, so members with the same top keep their input order.
		Arrays.sort(fm_array, new Comparator(){
			public int compare(Object o1, Object o2) {
				return ((LayerFamilyMember)o1).rect.top - ((LayerFamilyMember)o2).rect.top;
			}
		});
	}

	protected void dealwith_layer(List layer_one_list){
		if(layer_one_list == null)return;
		
		for(int ri = 0; ri < genealogy.length; ri ++){
			LayerFamilyMember[] array = genealogy[ri];
			
			int clen = array == null ? 0 : array.length;
			
			for(int ci = 0; ci < clen; ci ++){
				 LayerFamilyMember fmw = array[ci];
				 
				 if(fmw == null) continue;
				 
				 // Roots are members with neither parent, collected in row-major order.
				 if(fmw.leftParent == null && fmw.upParent == null){
					 layer_one_list.add(fmw);
					 
					 // Only the first root whose value is a DSColumn picks the data set. Once
					 // resultSet is non-null, later roots are only collected.
					 if (resultSet == null) {
						// 寻找第一张表
						CellElement fm_ce = fmw.current;
						Object ce_v = fm_ce.getValue();
						if (ce_v instanceof DSColumn) {
							dsColumn = (DSColumn) ce_v;
							dealwith_data(dsColumn.getDSName());
						}
					}
				 }
			}
		}
		
		// Rects are widened only after every root is collected. Each root's refresh_rect then
		// covers its whole subtree.
		int len = layer_one_list.size();
		
		for(int i = 0; i < len; i ++ ){			
			 ((LayerFamilyMember)layer_one_list.get(i)).refresh_rect();
		}
		
	}
	
	protected void dealwith_data(String name){
		//data has been set. just get result set..
        resultSet =  __us_name2ResultSet(name);
	}	
	
	public static class LayerFamilyMember extends FamilyMember{
		
		//已应用于cell
		protected TableDataColumn column;
		protected int columnIndex = Integer.MIN_VALUE;

        protected Rect rect;
        
        //分组sql特殊处理, java侧修改;
        protected boolean isGroup = false;
        
        //本对象在报表文件中对应的cr
        protected ColumnRow current_cr;
        
        //标志是否延迟下载，页面相关属性
        private boolean isDelay;
        
		protected LayerFamilyMember(TemplateCellElement current, LayerFamilyMember left, LayerFamilyMember up, TableDataColumn column, boolean isGroup){
			super(current, left, up);
			
			this.column = column;
			this.isGroup = isGroup;
			current_cr = ColumnRow.valueOf(current.getColumn(), current.getRow());

			//rect是封闭区间..
			rect = new Rect(current.getColumn(), current.getRow(), current.getColumn() + current.getColumnSpan() - 1, current.getRow() + current.getRowSpan() - 1);
		}

		public int getColumnIndex(DataModel resultSet) {
			if (resultSet == null || column == null) {
				return Integer.MIN_VALUE;
			}
			// Integer.MIN_VALUE means the index has not been resolved yet. Any value of -1 or more
			// is cached and returned, -1 included.
			if (columnIndex >= -1) {
				return columnIndex;
			}
			columnIndex = column.getColumnIndex(resultSet, null);

			// A failed lookup leaves the field at Integer.MIN_VALUE, so the next call tries to
			// resolve it again.
			if (columnIndex == Integer.MIN_VALUE) {
				FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_MultiDs"));
			}
			return columnIndex;
		}

		public Rect refresh_rect(){
			if(sons != null){
				int len = sons.size();
				for(int i = 0; i < len; i ++){
					// Each son's rect is widened first and then merged into this rect in place, so
					// the result is the bounding box of the whole subtree. The recursion ends
					// because buildFamilyMember rejects cycles.
					rect.union(((LayerFamilyMember)sons.get(i)).refresh_rect());
				}
			}
			
			return rect;
		}
		
		/**
		 * 检查当前单元格是否延迟加载
		 * @return 是否延迟加载
		 */
		public boolean isDelay() {
			return isDelay;
		}
		
		/**
		 * 设置当前单元格是否延迟加载
		 * @param isDelay 是否延迟加载
		 */
		public void setDelay(boolean isDelay) {
			this.isDelay = isDelay;
		}

	}



}
