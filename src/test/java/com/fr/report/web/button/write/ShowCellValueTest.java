package com.fr.report.web.button.write;

import com.fr.form.event.Listener;
import com.fr.js.JavaScriptImpl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShowCellValueTest {

    // J17: the label listens to the content pane's cellselect and shows the cell's cv attribute.
    @Test
    public void showsTheSelectedCellsValue() {
        ShowCellValue label = new ShowCellValue();
        assertFalse(label.isAutoLine());
        Listener[] listeners = label.createListeners(null);
        assertEquals(1, listeners.length);
        assertEquals("cellselect", listeners[0].getEventName());
        assertEquals("contentPane", listeners[0].getTargetWidget());
        String js = ((JavaScriptImpl) listeners[0].getAction()).getContent();
        assertTrue(js.contains("this.setValue($(e).attr('cv') ? JSON.parse($(e).attr('cv')) : '')"));
        assertTrue(js.contains("parseFloat"));
    }
}
