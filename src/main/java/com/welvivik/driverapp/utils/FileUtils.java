/*
 * Plain-text file helpers: write a whole string to a file, read a whole file back into a string,
 * and recursively delete a directory's contents while keeping the directory itself. Reading and
 * writing use the platform default charset, as FileReader and FileWriter do.
 */
package com.welvivik.driverapp.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    public static void writeAllText(File file, String strText) {
        FileWriter writer = null;
        try {
            // Opening the FileWriter truncates existing content; write errors are swallowed, so
            // callers get no signal of failure.
            writer = new FileWriter(file);
            writer.write(strText);
            writer.flush();
        } catch (IOException e) {

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public static String readAllText(File file) {
        // A missing path or a directory yields an empty string, while an I/O failure yields null,
        // so callers can tell the two apart.
        if (!file.isFile()) {
            return "";
        }
        int hasRead = -1;
        char[] buffer = new char[1 * 1024];
        StringBuilder strBuilder = new StringBuilder();
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            while (reader.ready()) {
                hasRead = reader.read(buffer);
                strBuilder.append(buffer, 0, hasRead);
            }
            return strBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void deleteAllChildFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are emptied first because File.delete only removes empty directories.
            if (file.isDirectory()) {
                deleteAllChildFiles(file);
                file.delete();
            } else {
                file.delete();
            }
        }
    }
}
