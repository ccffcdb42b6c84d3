/*
 * Appends timestamped log lines to a file in a given directory and trims that file once it grows
 * past a byte limit. printFile builds each line and passes it to save. Before appending, save
 * checks the size through getFilesSize; when the file is too big, it first rewrites the file
 * without its oldest lines. When the caller gives no file name, getFileName makes one up. save
 * holds a class-level lock, so threads in one process write their lines one at a time.
 */
package com.ixrelor.imkit.log.klog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileLog {

	private final static int N = 1;
	/**
	 * Number of lines dropped from the head of the file in one trim: 1024 * 5 = 5120.
	 */
	private final static long delLineCount = 1024 * 5;
	/**
	 * Size limit in bytes (2^20), checked against getFilesSize before each write.
	 */
	private final static long saveSize = 1048576;

	public static void printFile(String tag, File dir, String fileName,
			String type, String message, boolean isNewLine) {
		if (fileName == null) {
			// A new random name is made on every call, so repeated calls with a null name write to
			// different files.
			fileName = getFileName();
		}
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = sdf.format(date);
		StringBuilder fileMessage = new StringBuilder(time);
		if (isNewLine) {
			// Placed before the timestamp so a blank line comes ahead of this entry.
			fileMessage.insert(0, "\n");
		}

		// The line is the timestamp, a space, the type, a space, the message, then CRLF.
		fileMessage.append(" ").append(type).append(" ").append(message)
				.append("\r\n");
		save(dir, fileName, fileMessage.toString());
	}

	/**
	 * Returns true once the message is appended and false if opening or writing throws. Errors
	 * while trimming are only printed, and the append still runs.
	 */
	private synchronized static boolean save(File dir, String fileName,
			String message) {
		File file = new File(dir, fileName);
		File svaeFile = null;
		// when the log file grows too large, drop its first delLineCount lines
		if (getFilesSize(dir, fileName) > saveSize) {
			try {
				// The trimmed copy is built in temp.txt beside the log, then swapped in by
				// deleting the log and renaming the copy.
				svaeFile = new File(dir, "temp.txt");
				BufferedReader reader = new BufferedReader(new FileReader(file));
				PrintWriter writer = new PrintWriter(new FileWriter(svaeFile));
				String line = null;
				long i = 0;

				while ((line = reader.readLine()) != null) {
					if (i >= delLineCount) {
						writer.println(line);
						writer.flush();
					}
					i++;
				}
				writer.close();
				reader.close();

				boolean ok = file.delete();
				if (!ok)
					System.out.println("Could not delete file");

				if (!svaeFile.renameTo(file)) {
					System.out.println("Could not rename file");
					file = new File(dir, fileName);
					// If the rename fails, the entry is still appended at the original path, with
					// a newline in front.
					message = "\n" + message;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Append mode; the file is created if it does not exist.
			FileOutputStream fos = new FileOutputStream(file, true);

			PrintStream ps = new PrintStream(fos);

			ps.append(message);
			ps.flush();
			ps.close();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * name of a file log
	 * 
	 * @return like KLog_xxxxxxxxx.txt
	 */
	private static String getFileName() {
		Random random = new Random();
		// Example: millis 1234567890123 plus random 42 gives 1234567890165; dropping the first
		// four digits yields KLog_567890165.txt.
		return "KLog_"
				+ Long.toString(
						System.currentTimeMillis() + random.nextInt(10000))
						.substring(4) + ".txt";
	}

	public static double getFilesSize(File dir, String fileName) {
		File file = new File(dir, fileName);
		double fileSize = 0;

		try {
			if (file.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(file);

				try {
					// available() on a newly opened FileInputStream gives the byte count.
					// Formatting it to two decimals and parsing it back leaves a whole number
					// unchanged. A missing file or any error gives 0.
					fileSize = Double
							.valueOf(new DecimalFormat("#.00",
									DecimalFormatSymbols.getInstance(Locale.US))
									.format((double) fis.available()));
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileSize;
	}
}
