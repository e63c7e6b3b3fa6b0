package com.fr.stable.script;

/**
 * What a calculation hands to analyzeCorrelative to note the cells a value is correlated with,
 * and whether it notes them (creates relations) while it computes.
 */
public class ExTool {

    private boolean createRelation;

    public void setCreateRelation(boolean createRelation) {
        this.createRelation = createRelation;
    }
}
