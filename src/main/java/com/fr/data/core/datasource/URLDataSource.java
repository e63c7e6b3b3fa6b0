/*
 * Fetches content from a URL after filling parameters into the stored URL template, and returns
 * that content as an in-memory stream. The URL is also saved and loaded as a single URL XML
 * element. The public getSourceStream first stores its parameters in the params field, and the
 * private overload then reads both url and params, so the latest call's parameters stay on the
 * instance. Equality and the hash code use only the url, so two sources that differ only in their
 * parameters compare equal.
 */
package com.fr.data.core.datasource;

import com.fr.base.ParameterHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataSource;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLDataSource implements DataSource
{
    private String url;
    private ParameterProvider[] params;
    
    /**
     * This value is used for both the connect and the read timeout, which URLConnection takes in
     * milliseconds, so each is 50 seconds.
     */
    private static final int TIME_OUT = 50000;
    
    public URLDataSource()
    {
        
    }
    
    public URLDataSource(String url, ParameterProvider[] params)
    {
        this.url = url;
        this.params = params;
    }
    
    /**
     * Return url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Set url
     */
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    /**
     * 得到流
     * @param param 参数
     * @return 得到流
     * @throws Exception
     */
    public InputStream getSourceStream(ParameterProvider[] param) throws Exception {
        // The given parameters replace any that were passed to the constructor, and they are the
        // ones substituted into the URL.
        this.params = param;
        
        return getSourceStream();
    }
    
    /**
     * 读取流
     * 
     * @return 字节流
     * @exception Exception 文件无效，或者读取异常
     */
    private InputStream getSourceStream() throws Exception {
        // Substitution happens first, so the connection opens the analyzed URL rather than url as
        // it is stored.
        String newUrl = ParameterHelper.analyze4Templatee(this.url, this.params);
        URL urlObj = new URL(newUrl);
        URLConnection urlConn = urlObj.openConnection();
        urlConn.setConnectTimeout(TIME_OUT);
        urlConn.setReadTimeout(TIME_OUT);
        
        final InputStream in = urlConn.getInputStream();
        
        // The whole response is read as UTF-8 and trimmed, so surrounding whitespace is dropped
        // before the text is re-encoded.
        String xmlContent = GeneralUtils.inputStream2String(in, "UTF-8").trim();
        
        // A ByteArrayInputStream holds the fetched bytes, so the returned stream no longer depends
        // on the connection.
        return new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
    }
    
    /**
     * 读取xml
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String tmpVal;
            // Only a child element named URL with a non-null value sets url, after trimming; other
            // tags leave url as it was.
            if ("URL".equals(tagName) && (tmpVal = reader.getElementValue()) != null) {
                url = tmpVal.trim();
            }
        }
    }
    
    /**
     * 写XML
     * @param writer XML写入器
     */
    public void writeXML(XMLPrintWriter writer) {
        // A null url writes no element, so reading the output back leaves url unset.
        if (this.url != null) {
            writer.startTAG("URL").textNode(this.url).end();
        }
    }

    /**
     * 是否相等
     * @param obj 参数
     * @return url相等则返回true
     */
    public boolean equals(Object obj) {
        return obj instanceof URLDataSource && ComparatorUtils.equals(url, ((URLDataSource)obj).url);
    }

    /**
     * The hash of the url alone, as equals compares the url alone.
     */
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
    
    /**
     * 拷贝
     * @return 拷贝的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the params array with the
        // original.
        return super.clone();
    }
    
}
