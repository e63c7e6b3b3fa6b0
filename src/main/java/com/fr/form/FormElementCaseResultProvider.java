/*
 * Two operations on a computed form grid: accepting report settings and producing its pages for a
 * given paper setting.
 */
package com.fr.form;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;

/**
 * The computed grid of a form.
 */
public interface FormElementCaseResultProvider {

    void setReportSettings(ReportSettingsProvider settings);

    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);
}
