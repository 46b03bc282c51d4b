package com.pelnefen.game.base.http;

import androidx.annotation.Keep;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 流 I/O 工具类
 * <p>
 * 提供从 {@link InputStream} 读取字符串和向 {@link OutputStream} 写入字符串的便捷方法。
 */
@Keep
public class IoUtil {
    /**
     * Input stream 转 String（按行读取，不保留换行符），读取后关闭流
     */
    public static String readString(InputStream in) {
        // Uses the platform default charset. readLine strips line terminators, so "a\nb" comes
        // back as "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从输入流中读取并拼接为字符串（基于 4KB 缓冲区）
     */
    public static String readAll(InputStream istream) {
        // The bytes are decoded once, at the end, with the platform default charset, so a
        // character split between chunks stays whole. The stream is not closed here, so the
        // caller keeps ownership of it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count = -1;
        try {
            while ((count = istream.read(buffer)) != -1) {
                // 解析内容
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            // On error, null is returned, as readString does, rather than the part read so far.
            e.printStackTrace();
            return null;
        }
        return out.toString();
    }

    /**
     * 将字符串写入输出流，写入后关闭流
     */
    public static void writeString(OutputStream outputStream, String str) {
        try {
            // Encodes with the platform default charset. The stream is closed afterwards even if
            // writing fails.
            outputStream.write(str.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
