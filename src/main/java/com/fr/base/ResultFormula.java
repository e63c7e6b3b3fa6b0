package com.fr.base;

/**
 * The formula of a computed cell: the template's formula with its result, and the formula as it
 * reads among the computed cells (its transfer content).
 */
public class ResultFormula extends Formula {

    private String transferContent;

    public ResultFormula(Formula formula) {
        // Copies the content, the result and both reserve flags; the transfer content starts null
        // until it is set.
        super(formula.getContent());
        setResult(formula.getResult());
        setReserveInResult(formula.isReserveInResult());
        setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }
}
