package com.fr.data.impl;

import com.fr.data.util.function.SumFunction;

import java.util.ArrayList;

/**
 * The values met while traversing a data column, and the groups made of them.
 */
public class GroupList {

    private ArrayList data = new ArrayList();
    private ArrayList g = new ArrayList();

    public void addData(Object value) {
        data.add(value);
    }

    public ArrayList getG() {
        return g;
    }

    /**
     * The sum of the values, as SUM adds them.
     */
    public double getSum() {
        SumFunction sum = new SumFunction();
        for (int i = 0; i < data.size(); i++) {
            sum.addData(data.get(i));
        }
        // Summed from all the values at each call, so values added later count.
        return ((Number) sum.getResult()).doubleValue();
    }
}
