/*
 * Parses the user-agent header of a request into a browser family and version, then answers many
 * rendering questions from them. resolve tries four regexes in order and keeps the groups of the
 * first match. It also reads the __boxModel__ request parameter, and a value of "false" switches
 * on quirks mode. Most predicates combine isIE(), the family string, the quirks flag and
 * versionLessThan, which compares dotted versions segment by segment. toString writes the parsed
 * state out as JSON.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;
import com.fr.stable.web.BrowserProvider;
import com.fr.web.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 浏览器
 *
 */
public class Browser implements BrowserProvider {
	private String userAgent;
	/**
	 * First regex group of the matching pattern, so one of webkit, opera, msie or mozilla; it
	 * stays null when no pattern matches.
	 */
	private String browser;
	/**
	 * Second group; it can be null, for example when a mozilla agent has no " rv:" part and the
	 * optional group is empty.
	 */
	private String version;

	//是否开启了BoxModel模式, 默认是开启的
	private boolean boxModel = true;

	//有待改进过滤掉chrome和safari
	private static Pattern[] uaPatterns = {
	    Pattern.compile( "(webkit)[ \\/]([\\w.]+)"),
	    Pattern.compile("(opera)(?:.*version)?[ \\/]([\\w.]+)"),
	    Pattern.compile("(msie) ([\\w.]+)"),
	    Pattern.compile("(mozilla)(?:.*? rv:([\\w.]+))?")};

    /**
     * Resolve
     * @param req Request
     * @return Browser
     */
    public static Browser resolve(HttpServletRequest req){
        // String.valueOf turns a missing header into the text "null", so userAgent is never null
        // after resolve.
        String userAgent = String.valueOf(req.getHeader("user-agent")).toLowerCase();
        Browser browser = new Browser();
        browser.userAgent = userAgent;
        // Order matters because a typical webkit agent also contains "mozilla", so the webkit
        // pattern must be tried first; the first find ends the loop.
        for (int ui = 0; ui < uaPatterns.length; ui++) {
            Matcher uMatcher = uaPatterns[ui].matcher(userAgent);
            if (uMatcher.find()) {
                browser.browser = uMatcher.group(1);
                browser.version = uMatcher.group(2);
                break;
            }
        }

        // The box model stays on unless the parameter is exactly "false"; isQuirksModel returns
        // its negation.
        if ("false".equals(WebUtils.getHTTPRequestParameter(req, "__boxModel__"))) {
            browser.boxModel = false;
        }
        return browser;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * 得到浏览器名称
     * @return 浏览器名称
     */
    public String getBrowser() {
		return browser;
	}

	public boolean supportBoxModel(){
		return boxModel;
	}
    public boolean isLowIEVersion(){
        // A null version counts as below 9.0, because versionLessThan treats it as lower than
        // anything.
        return isIE() && versionLessThan("9.0");
    }
    public boolean isLowIEVersionQuicksModel(){
        return isIE() && versionLessThan("9.0") && isQuirksModel();
    }
    /**
     * 得到浏览器版本
     * @return 浏览器版本
     */
    public String getVersion() {
		return version;
	}

	/**
	 * 当前浏览器是否是IE
	 * @return 当前浏览器是否是IE
	 */
	public boolean isIE() {
		//为什么又加了trident? IE11开始userAgent,不再是MSIE了, 又重新森回了Mozilla
		return "msie".equals(browser) || userAgent.contains("trident");
	}

	/**
	* 当前浏览器是否是OPERA
	* @return 当前浏览器是否是OPERA
	*/
	private boolean isOpera(){
		return "opera".equals(browser);
	}

	/**
	* 当前浏览器是否是WEBKIT
	* @return 当前浏览器是否是WEBKIT
	*/
	private boolean isWebkit(){
		return "webkit".equals(browser);
	}

	/**
	 * 当前浏览器是否是FF
	 * @return 当前浏览器是否是FF
	 */
	public boolean isFireFox() {
		return "mozilla".equals(browser);
	}

	/**
	 * 浏览器的版本是否小于指定的版本
	 * @param version4Compare 指定的用于比较的版本
	 * @return 浏览器的版本如果小于指定的版本，返回true，否则返回false
	 */
	private boolean versionLessThan(String version4Compare){
		// An unknown version counts as older than any other, so every version-gated check takes
		// its old-browser path.
		if(version == null){
			return true;
		}

		String vs[] = version.split("\\.");
		String vs4Compare[] = version4Compare.split("\\.");

		int longestLength = Math.max(vs4Compare.length, vs.length);

       	// Segments are compared as integers, and missing ones count as 0: "8.0" < "9.0" is true,
       	// "533.1" vs "533.1.0" is equal, so false. A segment with letters counts by its leading
       	// digits: "0b1" as 0, "9b" as 9.
       	for(int i=0; i<longestLength; i++){
           	// The "0" prefix keeps an empty remainder parseable, so a segment with no leading
           	// digits becomes 0.
           	int v = (vs.length > i) ? Integer.parseInt("0" + vs[i].replaceAll("\\D.*", "")) : 0;
           	// The version being compared against is parsed as is, so it must consist only of
           	// digits and dots.
           	int v4c = (vs4Compare.length > i) ? Integer.parseInt(vs4Compare[i]) : 0;
           	if(v<v4c){
               	return true;
           	}else if(v>v4c){
               return false;
           	}
       	}

		// Equal versions give false.
		return false;
	}
	public String getEncodedFileName4Download(String oFileName) throws UnsupportedEncodingException {
		// isIE(), isIE11() and agents containing "chromeframe" get UTF-8 URL encoding, where a
		// space becomes "+"; the others get the UTF-8 bytes re-read as ISO8859-1, one character
		// per byte.
		boolean isNeedCode = this.isIE() || this.isIE11() || userAgent != null && userAgent.indexOf("chromeframe") != -1;
		if (isNeedCode) {
			return URLEncoder.encode(oFileName, "UTF-8");
		} else {
			return new String(oFileName.getBytes("UTF-8"), "ISO8859-1");
		}
	}

	/**
	 * 是否支持透明背景图片格式
	 * @return 如果支持，返回true，否则返回false。如果是IE7或IE8及更高的版本，返回true；
	 *    如果是IE7以下的版本，返回false；如果是其它的浏览器，返回true
	 */
	public boolean supportTransparentImage() {
		// True for every browser outside isIE(), and for isIE() browsers at version 7.0 or above.
		return !this.isIE() || !versionLessThan("7.0");
	}

    public boolean shouldLoadCanvas(){
		return this.isIE() || this.isIE11();
	}

	public boolean shouldSetContentTypeOnZipDownload(){
		return !this.isIE();
	}

	public boolean supportGzip(){
		// Gzip is refused to every isIE() browser, and to webkit when J2EEContainer.isWebLogic()
		// holds.
		return !this.isIE() && (!isWebkit() || !J2EEContainer.isWebLogic());
	}

	public void setHrefOnArea(Tag areaTag){
		// The mozilla family gets no href. isIE() at 6.0 or above gets "###", and all others,
		// older isIE() versions included, get the javascript void link.
		if(!this.isFireFox()){
			if(this.isIE() && !this.versionLessThan("6.0")){
				areaTag.attr("href", "###");
			}else {
				areaTag.attr("href", "javascript:void(0)");
			}
		}
	}

	public boolean shouldWrapCenter(){
		return this.isIE();
	}

	public boolean shouldModifyWidth4PainterAccordingToBorderWidth(){
		return this.isIE();
	}

	public boolean shouldDoSomeStuff4MissingRightBorderOfTable(){
		return isWebkit();
	}

	//设置隐藏行进行真正的隐藏处理的方式与浏览器和浏览器的版本有关.
	//有待改进
	public boolean justDealWithTheHiddenRowsOfTail(boolean isTrandition){
		// && binds tighter than ||, so this is isIE() below 8.0, or isIE() whose version string is
		// exactly "8.0" or "9.0" in quirks mode; "8" would not match "8.0".
		return this.isIE() && (versionLessThan("8.0") || (ComparatorUtils.equals(version, "8.0") || ComparatorUtils.equals(version, "9.0")) && this.isQuirksModel());
	}

	//IE8 tandisonal时,tr display none后会有白边, 但是IE8 standards没有
	private boolean lessInIEOr8NotTrandition(boolean isTrandition){
		return (versionLessThan("8.0") || (ComparatorUtils.equals(version, "8.0") && !isTrandition));
	}

	public boolean isNoBlurInImage() {
		// True for every family except mozilla, and also for mozilla agents that isIE() still
		// catches through "trident".
		return this.isIE() || !this.isFireFox() || this.isWebkit();
	}

	public boolean shouldConsiderHeavyTD(){
		// False only for isIE() at 6.0 or above in quirks mode.
		return !this.isIE() || versionLessThan("6.0") || !this.isQuirksModel();
	}

	public boolean supportIMAGEBase64Decode() {
		return !this.isIE() || !versionLessThan("9.0");
	}

    public boolean supportCanvas() {
        // Canvas is refused only to mozilla below 2.0.1 and to webkit below 533.1; every other
        // family passes.
        return !lessFireFox4Canvas() && !lessWebkit4Canvas();
    }
	//IE11不是FF内核了，但是依然有很多问题，所以只能先用FF处理一下
	private boolean isIE11(){
		// Matches a mozilla agent whose rv version is exactly "11.0".
		return this.isFireFox() && ComparatorUtils.equals(version, "11.0");
	}
	private boolean lessFireFox4Canvas(){
		return this.isFireFox() && versionLessThan("2.0.1");
	}

	private boolean lessWebkit4Canvas(){
		return isWebkit() &&  versionLessThan("533.1");
	}
	public boolean needAdjustLineHeight() {
		return isWebkit();
	}

	public boolean shouldWriteResizableFeature(){
		return this.isIE();
	}

	public boolean shouldConsiderVML(){
		return this.isIE() && versionLessThan("7.0");
	}

	public boolean shouldRelativePosition4ZoomCSS(){
		return this.isIE();
	}

	public String getFlashPlayerInstallerURL() {
		return this.isIE() ? "\\flashplayers\\flash_player_windows_ie.exe" : "\\flashplayers\\flash_player_windows_other.exe";
	}

	public boolean isQuirksModel() {
		// Quirks mode is simply the box model turned off.
		return !boxModel;
	}

	public boolean shouldConsiderLineBorder(){
		return this.isIE() && versionLessThan("6.0") && boxModel;
	}

	public boolean shouldCheckHTMLType(){
		return  this.isIE() && versionLessThan("9.0");
	}

	// IE9和IE10下的解决方案
	public boolean shouldAddHiddenTr() {
		// Versions are compared as literal strings, so only "9.0" and "10.0" match here.
		return this.isIE() && (ComparatorUtils.equals(version, "9.0") || ComparatorUtils.equals(version, "10.0"));

	}

	/**
	 * 是否是移动端的浏览器
	 * @return 是移动端为True
	 */
	public boolean isMobile() {
		// These are substring tests on the lower-cased agent; because indexOf must be greater than
		// 0, a match at the very first character does not count.
		return isIPhoneBrowser() || isIPadBrowser() || isAndroidBrowser();
	}

	public boolean isIOSBrowser() {
		return isIPhoneBrowser() || isIPadBrowser();
	}

	/**
	 * 是否是移动端IPhone浏览器
	 * @return 是移动端IPhone浏览器为True
	 */
	public boolean isIPhoneBrowser() {
		return userAgent.indexOf("iphone") > 0;
	}

	/**
	 * 是否是移动端IPad浏览器
	 * @return 是移动端IPad浏览器为True
	 */
	public boolean isIPadBrowser() {
		return userAgent.indexOf("ipad") > 0;
	}

	/**
	 * 是否是移动端Android浏览器
	 * @return 是移动端Android浏览器为True
	 */
	public boolean isAndroidBrowser () {
		return userAgent.indexOf("android") > 0;
	}
   /**
     * 类似IE10下， 对于行高设置TD Width, 这一项配置对其他浏览器也有影响
     * 这里只对IE10处理
    */
	public boolean isUseTDWidthInTable() {
		return this.isIE() && ComparatorUtils.equals(version, "10.0");
	}

	public boolean countHiddenItemForSpan(){
		return this.isIE() && (ComparatorUtils.equals(version, "8.0")  || ComparatorUtils.equals(version, "9.0") ) && this.isQuirksModel();
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public boolean skipEmptyPart() {
		// True only when the version string is exactly "6.0".
		return this.isIE() && ComparatorUtils.equals(version, "6.0");
	}

	public boolean addHiddenTRAhead(){
		// This needs standards mode (not quirks) and a version of exactly "6.0" or "7.0".
		return (this.isIE() && !this.isQuirksModel()) && (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0"));
	}

	public boolean fixRowByBorder(){
		return  (this.isIE() && !this.isQuirksModel()) && (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0"));
	}
	public boolean fixFrozenOffsetByBorder(){
		// True for mozilla, and for isIE() at 7.0 or above.
		return isFireFox() || (this.isIE() && !this.versionLessThan("7.0"));
	}

	/**
	 * 得到浏览器的属性，以JSON表示
	 * @return 浏览器属性的JSON表示
	 */
	@Override
	public String toString(){
		// On a JSON error the message is logged, and whatever was put so far is still returned as
		// text.
		JSONObject jo = new JSONObject();
		try {
			jo.put("Browser", browser);
			jo.put("Version", version);
			jo.put("Agent", userAgent);
			jo.put("BoxModel", boxModel);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage());
		}

		return jo.toString();
	}
}
