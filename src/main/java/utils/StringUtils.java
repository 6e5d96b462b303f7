/*
 * Static checks that accept null. isEmpty and isNullOrEmpty give the same answers, while isBlank
 * also accepts text that String.trim reduces to nothing, which means only characters up to U+0020.
 */
package utils;

/**
 * Null-safe string checks.
 */
public final class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True for null or "".
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True for null, "" or whitespace only.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
