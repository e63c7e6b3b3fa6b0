package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.general.script.FunctionHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * This class represents a function that returns the sum of values
 * 
 */
public class SumFunction extends AbstractDataFunction {

    /**
     * Running total; cleared by the constructor, by reset and on clone.
     */
    private double sumResult;

    public SumFunction() {
        reset();
    }

    public void reset() {
        sumResult = 0;
    }

    public void addData(Object data) {
    	sumResult = addData(data, sumResult);
    }
    
    public Object getResult() {
        String res = String.valueOf(sumResult);
        // a run of 0000 or 9999 points to a floating-point rounding error, so return a BigDecimal
        if(Pattern.compile("0000|9999").matcher(res).find()) {
            // For example 10000.0 also contains "0000", so exact round sums are returned as
            // BigDecimal too.
            return new BigDecimal(res);
        }
        return FunctionHelper.asNumber(sumResult);
    }
    public String getFormula() {
        return "sum";
    }
    
    public void cal_after_traverse_result(GroupList gl){
    	ArrayList res_array = gl.getG();
	    // Appends one extra group holding gl.getSum() to the list's groups.
	    Object new_group = new Group(new Double(gl.getSum()));
	    res_array.add(new_group);
	    
    }

}
