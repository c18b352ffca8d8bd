/*
 * Builds one ANR report and gathers the files that go with it. create fills in a new crash id, the
 * crash history and crash data from the error's short message. It then adds file paths in a fixed
 * order: the collected log, optional extra files, a dump of recent main-thread stacks, the error's
 * long message, the newest system trace file, the CrashHandler log, and the native trace path.
 * deleteFiles later removes these files after a successful upload, but keeps any trace files.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;

import com.yy.sdk.crashreport.AppInfo;
import com.yy.sdk.crashreport.BaseCrashInfo;
import com.yy.sdk.crashreport.CrashFileWriter;
import com.yy.sdk.crashreport.CrashHandler;
import com.yy.sdk.crashreport.CrashInfo;
import com.yy.sdk.crashreport.CrashHistoryManager;
import com.yy.sdk.crashreport.LogCollector;
import com.yy.sdk.crashreport.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AnrCrashInfo extends BaseCrashInfo {
	public static String crashType = "ANRBlock";
	private static boolean includeCatonStack = true;

	public static AnrCrashInfo create(ActivityManager.ProcessErrorStateInfo errorStateInfo) {
		AnrCrashInfo crInfo = new AnrCrashInfo();
		crInfo.crashId = AppInfo.newCrashId();
		crInfo.history = CrashHistoryManager.INSTANCE.getHistory();
		crInfo.crashData = AppInfo.buildCrashData(crInfo.crashId, "ANR_CRASH", System.currentTimeMillis(), errorStateInfo.shortMsg, 0);

		String gZipPath = LogCollector.getLogPath();
		// Only a non-empty log path is attached.
		if (gZipPath.length() > 0) {
			crInfo.filePaths.add(gZipPath);
		}

		if (includeCatonStack && LogCollector.hasExtraFiles()) {
			crInfo.filePaths.addAll(LogCollector.getExtraFiles());
		}

        // The paths below are added even when writing failed, because each helper returns its path
        // whatever happens.
        String mainStackPath = writeMainStack();
        crInfo.filePaths.add(mainStackPath);

		String crashLogPath = writeCrashLog(crInfo.crashId, errorStateInfo);
		crInfo.filePaths.add(crashLogPath);

		String tracesPath = findLatestTraces();
		crInfo.filePaths.add(tracesPath);

		String logFilePath = generateCrashLog();
		crInfo.filePaths.add(logFilePath);
		// This is null unless AnrTracesInfo.init succeeded, which is why deleteFiles skips null
		// entries.
		crInfo.filePaths.add(AnrTracesInfo.getTracesPath());

		return crInfo;
	}

	protected static String generateCrashLog() {
		try {
			AppInfo.prepareCrashInfo();
			CrashHandler.writeCrashInfo(CrashInfo.CrashType.ANR_CRASH.code);
		} catch (Exception e) {
			Logger.error("ANRInfo","generateCrashLog", e);
		}

		// The path is returned even if writing threw, so the report always lists it.
		return CrashFileWriter.getCrashLogPath();
	}

    private static String writeMainStack() {
        String logFilePath = AppInfo.getCrashDir() + File.separator + "main_stack.txt";
        File logFile = new File(logFilePath);
        try {
            if(!logFile.exists()) {
                logFile.createNewFile();
            }
            try (FileOutputStream outStream = new FileOutputStream(logFile)) {
                // The window covers the last ten seconds: at 50_000 ms it asks for stacks sampled
                // between 40_000 and 50_000 ms, and writes the list's toString form.
                ArrayList<String> mainStacks = CatonChecker.getInstance().getStacks(System.currentTimeMillis() - 10 * 1000, System.currentTimeMillis());
                outStream.write(mainStacks.toString().getBytes());
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return logFilePath;
    }

	private static String writeCrashLog(String crid, ActivityManager.ProcessErrorStateInfo errorStateInfo) {
		String logFilePath = AppInfo.getCrashDir() + File.separator + "crash_" + crid + ".log";
		File logFile = new File(logFilePath);
		try {
			if(!logFile.exists()) {
				logFile.createNewFile();
			}
			try (FileOutputStream outStream = new FileOutputStream(logFile)) {
				// The whole long message from the error state is written, replacing any earlier
				// file for the same crash id.
				outStream.write(errorStateInfo.longMsg.getBytes());
			}

		}catch(Exception e) {
			e.printStackTrace();
		}

		return logFilePath;
	}

	// Picks the most recently modified file under /data/anr.
	private static String findLatestTraces() {
		try{
			String path = "/data/anr/traces.txt";
			File[] files = new File("/data/anr").listFiles();

			// The directory cannot be listed, for example without permission, so the usual default
			// name is used.
			if(files == null) {
				return path;
			}

			// Starting at -1 means the first file always wins once; ties keep the earlier one, and
			// an empty directory leaves the default path.
			long max = -1;
			for(File file : files) {
				if(file.lastModified() > max) {
					max = file.lastModified();
					path = file.getAbsolutePath();
				}
			}
			return path;
		}catch(Exception e) {}

		return "/data/anr/traces.txt";
	}

	@Override
	public void deleteFiles(List<String> paths) {
		for (String path : paths) {
			// Files named traces.txt are never deleted, so system trace files survive while the
			// report's own files are removed.
			if (path == null || new File(path).getName().equals("traces.txt")) {
				continue;
			}
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
