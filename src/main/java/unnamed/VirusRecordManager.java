/*
 * Keeps one JSON file per package, named after the package, so adding a record for a package that
 * already has one overwrites it. Reading and writing go through VirusScanner's static helpers with
 * the application context. Removal deletes the file, then posts events through
 * SecurityApplication.
 */
package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.scan.result.bean.VirusBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorded viruses (VirusScanner's files), one record per package.
 */
public class VirusRecordManager {
    /**
     * Holds no state of its own; all records live on disk.
     */
    private static final VirusRecordManager INSTANCE = new VirusRecordManager();

    public static VirusRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * For example, package com.example.app maps to virus_records/com.example.app.json.
     */
    private File getRecordFile(Context context, String packageName) {
        return new File(VirusScanner.getRecordDir(context), packageName + ".json");
    }

    public void addRecord(VirusBean bean) {
        Context context = SecurityApplication.getAppContext();
        try {
            VirusScanner.saveVirusBean(getRecordFile(context, bean.packageName), bean);
        } catch (IOException e) {
            Logger.log("VirusRecordManager", "record not saved: " + e);
        }
    }

    public List<VirusBean> getRecords() {
        Context context = SecurityApplication.getAppContext();
        List<VirusBean> records = new ArrayList<VirusBean>();
        // Paths come back sorted, so records are in file-name order, that is, by package name.
        for (String path : VirusScanner.listVirusPaths(context)) {
            VirusBean bean = VirusScanner.loadVirusBean(context, path);
            // Files that cannot be read or parsed are skipped instead of failing the whole list.
            // hasRecords still counts them, so it can be true while this list is empty.
            if (bean != null) {
                records.add(bean);
            }
        }
        return records;
    }

    public boolean hasRecords() {
        return VirusScanner.listVirusPaths(SecurityApplication.getAppContext()).length > 0;
    }

    /**
     * Removes the package's record and posts VirusDismissEvent when there was one, then
     * ThreatsClearedEvent when it was the last.
     */
    public void removeRecord(String packageName) {
        // delete returns false when no file existed, so removing an unknown package posts nothing.
        if (getRecordFile(SecurityApplication.getAppContext(), packageName).delete()) {
            SecurityApplication.postEvent(new VirusDismissEvent(packageName));
            // Checked after the delete, so the file just removed is no longer counted.
            if (!hasRecords()) {
                SecurityApplication.postEvent(new ThreatsClearedEvent());
            }
        }
    }
}
