/*
 * A label that shows the stored value of whichever cell the user selects in the report's content
 * panel, by attaching a client-side listener to that panel's cell-select event.
 */
package com.fr.report.web.button.write;

import com.fr.form.event.Listener;
import com.fr.form.ui.Label;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

public class ShowCellValue extends Label {

    /**
     * Construct.
     */
    public ShowCellValue(){
        setAutoLine(false);
    }

    @Override
    public Listener[] createListeners(Repository repo){
        // The script reads the selected cell's cv attribute. If it contains both an E and a dot,
        // such as 1.5E3, parseFloat turns it into a number. Otherwise JSON.parse is tried, and the
        // raw text is shown if parsing throws. A missing attribute gives an empty string.
        return new Listener[]{
                new Listener(
                        WebContentUtils.getContentPanel(repo),
                        "cellselect",
                        new JavaScriptImpl("if($(e).attr('cv') != null && $(e).attr('cv').indexOf('E') != -1 && $(e).attr('cv').indexOf('.') != -1){this.setValue(parseFloat($(e).attr('cv') ? $(e).attr('cv') : ''));return};try{this.setValue($(e).attr('cv') ? JSON.parse($(e).attr('cv')) : '')}catch(e1){this.setValue($(e).attr('cv'));}")
                )
        };
    }

}
