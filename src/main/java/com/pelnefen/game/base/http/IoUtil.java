package com.pelnefen.game.base.http;

import androidx.annotation.Keep;

import java.io.BufferedReader;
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
    public static String readString1(InputStream istream) {
        // Each chunk is decoded with the platform default charset. The stream is not closed here,
        // so the caller keeps ownership of it.
        StringBuffer strb = new StringBuffer();
        byte[] b = new byte[4096];
        int i = -1;
        try {
            while ((i = istream.read(b)) != -1) {
                String str = null;
                // 解析内容
                str = new String(b, 0, i);
                strb.append(str);
            }
        } catch (Exception e) {
            // On error, whatever was read so far is returned.
            e.printStackTrace();
        }
        return strb.toString();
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
