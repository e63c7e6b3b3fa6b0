package com.fr.data.util.function;

import com.fr.data.impl.GroupList;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public abstract class AbstractDataFunction implements DataFunction {

	public AbstractDataFunction() {
		
	}
	
    /**
     * Equality depends on the concrete class alone, so any two instances of one subclass are equal
     * whatever their state.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AbstractDataFunction) {
            return this.getClass().equals(obj.getClass());
        }
        return false;
    }

    public int hashCode() {
        return this.getClass().hashCode();
    }

    /**
     * The copy is reset so it starts with no accumulated data.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractDataFunction newAbstractFunction = (AbstractDataFunction) super.clone();
        newAbstractFunction.reset();
        return newAbstractFunction;
    }
    
    /**
     * Called for each value while traversing; adds the value to the group list.
     */
    public void cal_when_traverse_result(GroupList gl, Object value){
    	gl.addData(value);
    }
    
    
    /**
     * Called after traversing the group list; does nothing by default.
     */
    public void cal_after_traverse_result(GroupList gl){
    	
    }
    
	/**
	 * null and Primitive.NULL leave the sum unchanged, and true and false add 1 and 0. Other
	 * values are parsed from their text and skipped when unparsable.
	 */
	public double addData(Object data, double sumResult) {
		if (data == null || data == Primitive.NULL) {
			return sumResult;
		}
        if (data instanceof Number) {
            double temp = sumResult + ((Number) data).doubleValue();
            //a run of 0000 or 9999 points to a floating-point rounding error, so redo the sum with BigDecimal
            if(Pattern.compile("0000|9999").matcher(String.valueOf(temp)).find()) {
                // For example 0.1 + 0.2 gives 0.30000000000000004, while adding "0.1" and "0.2" as
                // BigDecimal gives 0.3. Exact sums such as 10000.0 also match and come back
                // unchanged.
                BigDecimal currentSum = new BigDecimal(sumResult + "");
                temp = currentSum.add(new BigDecimal(data + "")).doubleValue();
            }
            sumResult = temp;
        } else if(data instanceof Boolean){
            sumResult += ((Boolean)data).booleanValue() ? 1 : 0;
        } else{
        	try {
				sumResult += Double.parseDouble(data.toString());
			} catch (NumberFormatException exp) {
				//may be a string.
			}
        }
        
        return sumResult;
	}
}
