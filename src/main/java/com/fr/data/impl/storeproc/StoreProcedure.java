package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.impl.Connection;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set given by the call of a stored procedure on a connection, e.g.
 * "{call p('${id}')}": its declared parameters fill the ${...} of the call.
 */
public class StoreProcedure {

    private final Connection database;
    private final String query;
    private final StoreProcedureParameter[] parameters;

    public StoreProcedure(Connection database, String query, StoreProcedureParameter[] parameters) {
        this.database = database;
        this.query = query;
        // Null parameters become an empty array, so the loops here never meet null.
        this.parameters = parameters == null ? new StoreProcedureParameter[0] : parameters;
    }

    /**
     * The parameters handed in: those of mode IN or INOUT.
     */
    public StoreProcedureParameter[] get_IN_Parameters() {
        List<StoreProcedureParameter> in = new ArrayList<StoreProcedureParameter>();
        for (StoreProcedureParameter p : parameters) {
            // OUT parameters are left out, since they give values back instead of filling the
            // call.
            if (p.getSchema() == StoreProcedureParameter.IN || p.getSchema() == StoreProcedureParameter.INOUT) {
                in.add(p);
            }
        }
        return in.toArray(new StoreProcedureParameter[in.size()]);
    }

    /**
     * The rows of the call with the IN parameters' values in the calculation (as
     * Calculator.processParameters gives them): one model, its rows read now when readNow (a
     * failure logged: they are then read at the first question about them), else at that question.
     */
    public ProcedureDataModel[] creatCacheableDataModel(CalculatorProvider calculator, boolean readNow) {
        // The IN parameters' values in the calculation fill the ${...} of the query. For example,
        // id = 7 turns "{call p('${id}')}" into "{call p('7')}".
        Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, get_IN_Parameters()));
        ProcedureDataModel model = new ProcedureDataModel(database, ParameterHelper.analyze4Templatee(query, ps));
        if (readNow) {
            try {
                // A failure here is only logged; the model stays unread, so the first question
                // calls again and throws then.
                model.load();
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        // There is always exactly one model.
        return new ProcedureDataModel[]{model};
    }
}
