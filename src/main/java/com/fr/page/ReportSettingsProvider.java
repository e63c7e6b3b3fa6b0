package com.fr.page;

import com.fr.stable.xml.XMLable;

/**
 * The print settings of a sheet.
 */
public interface ReportSettingsProvider extends XMLable {

    PaperSettingProvider getPaperSetting();

    Object clone() throws CloneNotSupportedException;
}
