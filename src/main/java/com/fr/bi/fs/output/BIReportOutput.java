/*
 * Saves a BI report to a per-user directory and records it as a node, and deletes both again by
 * node id. The super manager's nodes are read and written through the system manager store, while
 * every other user's nodes go through the BI report DAO. A node keeps its file path relative to
 * the user's directory, and a new save gets a fresh file name from a timestamp plus a random
 * number.
 */
package com.fr.bi.fs.output;

import com.fr.bi.fs.BIDesignReport;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.general.DateUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class BIReportOutput {


    public static long saveBIReport(BIDesignReport report, long userId, String reportName, long nodeId, boolean isMining) throws Exception {
        // A negative id is rejected with -1 unless it is the super manager's id.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return -1;
        }
        File baseFile = BIFileRepository.getInstance().getBIDirFile(userId);
        // The extra 1 skips the separator, so for a base path "/bi/7" (length 5) and file
        // "/bi/7/a.fbi", substring(6) stores "a.fbi".
        int baseFileLength = baseFile.getAbsolutePath().length() + 1;

        File file;
        BIReportNode reportNode;
        // A negative nodeId means a new report; an id whose node cannot be found is also treated
        // as new, with a new file and node.
        if (nodeId < 0) {
            file = generateUnExsitFile(userId, report.getSuffix(), reportName);
            reportNode = new BIReportNode(userId, reportName, file.getAbsolutePath().substring(baseFileLength));
        } else {
            if (userId == UserControl.getInstance().getSuperManagerID()){
                reportNode = FSConfig.getInstance().getSysManagerFvAndAD().findSysBIReportNodeById(nodeId);
            } else{
                reportNode = FSConfig.getInstance().getControl().getBIReportDAO().findByID(nodeId);
            }
            if (reportNode != null) {
                reportNode.updateLastModifyTime();
                // An existing node keeps its stored relative path, so the save overwrites its old
                // file.
                file = new File(baseFile, reportNode.getPath());
            } else {
                file = generateUnExsitFile(userId, report.getSuffix(), reportName);
                reportNode = new BIReportNode(userId, reportName, file.getAbsolutePath().substring(baseFileLength));
            }
        }
        if (isMining) {
            reportNode.setDescription("isMining");
        }
        // The file is written before the node is saved, so a write failure throws before any node
        // record is stored.
        report.writeFile(file);
        if (userId == UserControl.getInstance().getSuperManagerID()){
            FSConfig.getInstance().getSysManagerFvAndAD().saveOrUpdateBINode(reportNode);
        } else{
            FSConfig.getInstance().getControl().getBIReportDAO().saveOrUpdate(reportNode);
        }
        return reportNode.getId();
    }


    public static boolean deleteBIReportById(long userid, long id) throws Exception {

        BIReportNode node = null;
        boolean isDeleted = false;
        // The node is fetched before deletion because its path is needed afterwards to find the
        // file.
        if (userid == UserControl.getInstance().getSuperManagerID()){
            node = FSConfig.getInstance().getSysManagerFvAndAD().findSysBIReportNodeById(id);
            isDeleted = FSConfig.getInstance().getSysManagerFvAndAD().deleteBIReportById(id);
        } else{
            node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(id);
            isDeleted = FSConfig.getInstance().getControl().getBIReportDAO().deleteByID(id);
        }
        if (node != null && isDeleted) {
            String nodePath = CodeUtils.decodeText(node.getPath());
            String dirString = BIFileRepository.getInstance().getBIDirName(userid);
            // Cuts the path just after the user directory name between backslashes, so
            // "C:\x\bi7\a.fbi" with directory "bi7" becomes "\a.fbi", which is then resolved under
            // the user's directory.
            int dirIndex = nodePath.lastIndexOf("\\" + dirString + "\\");
            if (dirIndex > -1) {
                nodePath = nodePath.substring(dirIndex + ("\\" + dirString).length());
            }
            File parent = BIFileRepository.getInstance().getBIDirFile(userid);
            new File(parent, nodePath).delete();
        }
        // The result reflects only the record deletion; the outcome of the file delete is ignored.
        return isDeleted;
    }

    private static File generateUnExsitFile(long id, String suffix, String fileShowName) throws Exception {
        File parent = BIFileRepository.getInstance().getBIDirFile(id);
        if (!parent.exists()) {
            StableUtils.mkdirs(parent);
        }
        // Names take the form timestamp-with-milliseconds, underscore, a number from 0 to 999,
        // then the suffix.
        File file = new File(parent, DateUtils.getDate2AllIncludeSSS(new Date()) + "_" + new Random().nextInt(1000) + suffix);
        // A new name is drawn until one is found that does not exist yet in the directory.
        while (file.exists()) {
            file = new File(parent, DateUtils.getDate2AllIncludeSSS(new Date()) + "_" + new Random().nextInt(1000) + suffix);
        }
        return file;
    }
}
