package dk.velberel.bnet.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Plain helpers without Android state.
 */
public final class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * Unboxes a list of Integers into an int array (null entries become 0).
     */
    public static int[] convertIntegers(List<Integer> integers) {
        int[] result = new int[integers.size()];
        for (int i = 0; i < result.length; i++) {
            Integer value = integers.get(i);
            result[i] = value == null ? 0 : value;
        }
        return result;
    }

    /**
     * Reads the whole file. A file that does not exist or cannot be read gives an empty array.
     */
    public static byte[] ConvertFileToByteArray(File file) {
        if (file == null || !file.isFile()) {
            return new byte[0];
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * The upper-case first letters of the first and the last word of a name, e.g. "Anna Marie Berg" → "AB",
     * "anna" → "A". Null or blank gives "".
     */
    public static String getInitials(String name) {
        if (name == null) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        initials.appendCodePoint(words[0].codePointAt(0));
        if (words.length > 1) {
            initials.appendCodePoint(words[words.length - 1].codePointAt(0));
        }
        return initials.toString().toUpperCase();
    }
}
