package com.fr.cache;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The settings of a cache: how many entries it keeps at most (the ones used least recently leave
 * first; 0 no limit) and how many seconds an entry lives after it is put (0 for ever). In XML
 * the attributes maxElementsInMemory and timeToLiveSeconds of the element that holds them.
 */
public class CacheConfiguration implements XMLable {

    private int maxElementsInMemory = 100;
    private long timeToLiveSeconds = 600;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void readXML(XMLableReader reader) {
        // Only an attribute event sets the values. An attribute that is missing gets its default
        // (100 entries, 600 seconds), the same as a new instance.
        if (reader.isAttr()) {
            maxElementsInMemory = reader.getAttrAsInt("maxElementsInMemory", 100);
            timeToLiveSeconds = reader.getAttrAsLong("timeToLiveSeconds", 600);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("maxElementsInMemory", maxElementsInMemory).attr("timeToLiveSeconds", timeToLiveSeconds);
    }

    /**
     * Both fields are primitives, so the shallow copy shares nothing.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
