package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * Pairs of a value (the model) and what is shown for it (the view), as a combo box or a present
 * uses them.
 */
public interface Dictionary extends XMLable, DependenceProvider {

    /**
     * The view of a model value; null when the dictionary has none.
     */
    Object get(Object key, Calculator c);

    /**
     * The pairs, as MV objects.
     */
    Iterator entrys(Calculator c);

    /**
     * Forgets the pairs computed so far.
     */
    void reset();

    /**
     * Declared here so that callers holding a Dictionary can call clone, which Object keeps
     * protected.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * A model value and its view.
     */
    class MV {
        /**
         * The pair can't be changed after construction. Either part may be null.
         */
        private final Object model;
        private final Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }
    }
}
