package com.fr.stable.script;

/**
 * What a calculation hands to analyzeCorrelative to note the cells a value is correlated with;
 * nothing is noted through it yet.
 */
public class ExTool {
}
