package com.fr.form.ui;

import com.fr.base.IconManager;
import com.fr.data.DataUtils;
import com.fr.form.event.Listener;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * A button of the toolbar: its text, its icon (the name of one of IconManager's) and the script
 * a click on it runs.
 */
public class Button extends Widget {

    private final String text;
    private final String iconName;

    /**
     * A click on the button runs the script click (a listener of the button, no target named).
     */
    public Button(String text, String iconName, String click) {
        this.text = text;
        this.iconName = iconName;
        // The listener is added at construction; clones of the button share this Listener object.
        addListener(new Listener(null, "click", new JavaScriptImpl(click)));
    }

    /**
     * Its text and the CSS class of its icon ("css:" and the class) too.
     */
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        // The icon's CSS is worked out against the servlet URL of the request in repo, so repo
        // must carry a request.
        return super.createJSONConfig(repo).put("type", "button").put("text", text)
                .put("iconCls", IconManager.getIconManager().getCssInfo(iconName, DataUtils.createServletURL(repo.getHttpServletRequest())));
    }
}
