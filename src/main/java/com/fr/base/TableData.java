package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

/**
 * A data set: its rows are computed (queried) with the parameters a calculation gives.
 */
public interface TableData {

    /**
     * The data set of no rows and no columns.
     */
    TableData EMPTY_TABLEDATA = new TableData() {
        public DataModel createDataModel(Calculator calculator) {
            // A new model on each call; its release does nothing.
            return new DataModel() {
                public int getRowCount() {
                    return 0;
                }

                public int getColumnCount() {
                    return 0;
                }

                public String getColumnName(int column) throws TableDataException {
                    // There are no columns or rows, so every index throws.
                    throw new TableDataException("No column " + column);
                }

                public Object getValueAt(int row, int column) throws TableDataException {
                    throw new TableDataException("No row " + row);
                }

                public void release() {
                }
            };
        }

        public ParameterProvider[] getParameters(Calculator calculator) {
            return new ParameterProvider[0];
        }
    };

    /**
     * Callers release the model when they are done with it, as previewTableData does.
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * The parameters the data set is computed with.
     */
    ParameterProvider[] getParameters(Calculator calculator);
}
