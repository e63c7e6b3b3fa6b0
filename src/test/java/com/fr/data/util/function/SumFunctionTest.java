/*
 * Checks that SumFunction adds numbers, booleans and numeric strings without floating-point error,
 * skips values it cannot read as numbers, and returns its total as different number types. It also
 * checks that a clone starts from zero and equals the original, and that during a group-list
 * traversal the total is appended as one group.
 */
package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.stable.Primitive;

import java.math.BigDecimal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SumFunctionTest {

    @Test
    public void sumsWithoutFloatingPointError() {
        SumFunction sum = new SumFunction();
        sum.addData(0.1);
        sum.addData(0.2);
        // A delta of 0 demands exactly 0.3, so the sum cannot be plain double addition, which
        // gives 0.30000000000000004 here.
        assertEquals(0.3, ((Number) sum.getResult()).doubleValue(), 0);
    }

    @Test
    public void valueKinds() throws Exception {
        SumFunction sum = new SumFunction();
        sum.addData(2);
        sum.addData(Boolean.TRUE);
        sum.addData("1.5");
        sum.addData("abc");
        sum.addData(null);
        sum.addData(Primitive.NULL);
        // 2 + 1 (from TRUE) + 1.5 = 4.5; "abc", null and Primitive.NULL add nothing.
        assertEquals(4.5, ((Number) sum.getResult()).doubleValue(), 0);
        // assertEquals on objects compares the boxed types too, so a single int added comes back
        // as the Integer 3.
        assertEquals(3, new SumFunction() {{ addData(3); }}.getResult());
        // a round sum shows a run of zeros and comes back as BigDecimal
        SumFunction round = new SumFunction();
        round.addData(10000);
        assertEquals(new BigDecimal("10000.0"), round.getResult());
        // a clone starts from nothing, and any two sums are equal
        SumFunction copy = (SumFunction) sum.clone();
        assertEquals(0, copy.getResult());
        assertEquals(sum, copy);
        assertNotEquals(sum, new Object());
    }

    @Test
    public void traverseAppendsTheSumAsAGroup() {
        SumFunction sum = new SumFunction();
        GroupList gl = new GroupList();
        // Both values accumulate; after cal_after_traverse_result the list holds one group with 1
        // + 2.5 = 3.5.
        sum.cal_when_traverse_result(gl, 1);
        sum.cal_when_traverse_result(gl, 2.5);
        sum.cal_after_traverse_result(gl);
        assertEquals(1, gl.getG().size());
        assertEquals(3.5, ((Group) gl.getG().get(0)).getValue());
    }
}
