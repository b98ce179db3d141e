/*
 * Appends lines to a log file. open creates a FileWriter in append mode, so earlier content is
 * kept. Each print writes the text plus "\n" and flushes at once, so the line reaches the file
 * without waiting for a buffer to fill.
 */
package com.weltenia.smarthome.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 日志文件：每次print追加文本并换行
 */
public class LogWriter {
    private final Writer mWriter;

    private LogWriter(String path) throws IOException {
        mWriter = new FileWriter(path, true);
    }

    public static LogWriter open(String path) throws IOException {
        return new LogWriter(path);
    }

    public void print(String log) throws IOException {
        mWriter.write(log + "\n");
        mWriter.flush();
    }
}
