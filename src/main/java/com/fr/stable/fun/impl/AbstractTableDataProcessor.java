package com.fr.stable.fun.impl;

import com.fr.stable.fun.TableDataProcessor;

/**
 * 默认实现类
 * 
 */
public abstract class AbstractTableDataProcessor implements TableDataProcessor
{
}
