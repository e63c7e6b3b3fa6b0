package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A link to a web page: its URL, opened in the link's target window with its window features,
 * the parameters in the query string. In XML a URL element beside the link's elements.
 */
public class WebHyperlink extends Hyperlink {

    private String url;

    public WebHyperlink() {
    }

    public WebHyperlink(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    /**
     * The URL, the target window, its features and the parameters (para): the report's, then the
     * link's own (a formula's result).
     */
    public JSONObject createJSONObject(Repository repo) throws JSONException {
        JSONObject para = new JSONObject();
        putExtendParameters(repo, para, false);
        para2JSON(para, false);
        // The url may be null; org.json's put drops the key for a null value, so the object then
        // has no url.
        return new JSONObject().put("type", "WebHyperlink").put("url", url).put("target", getTargetFrame())
                .put("features", features4NewWindow()).put("para", para);
    }

    public void readXML(XMLableReader reader) {
        // The link's common elements are read by the superclass; this class takes only the URL
        // element.
        super.readXML(reader);
        if (reader.isChildNode() && "URL".equals(reader.getTagName())) {
            url = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null url writes no URL element, and reading such XML leaves url null.
        if (url != null) {
            writer.startTAG("URL").textNode(url).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof WebHyperlink && super.equals(obj) && ComparatorUtils.equals(url, ((WebHyperlink) obj).url);
    }
}
