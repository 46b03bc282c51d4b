/*
 * Makes 32-character lowercase hex ids from random UUIDs with the dashes removed.
 */
package com.zalteto.utils;

import java.util.UUID;

/**
 * Random ids for the distinct id, the launch session and each game launch.
 */
public class IdGenerator {

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
