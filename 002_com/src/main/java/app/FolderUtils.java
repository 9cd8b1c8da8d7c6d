package app;

import java.io.File;
import java.util.regex.Pattern;

public class FolderUtils {

    // Invalid characters in folder names (Windows: <>:"/\|?* ; dot; control chars; trailing space)
    private static final Pattern INVALID_CHARS = Pattern.compile("[<>:\\.\"/\\\\|?*\\x00-\\x1F]|\\s+$"); // Invalid chars or trailing space
    private static final String[] RESERVED_NAMES = { // Windows reserved names (case-insensitive)
        "CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
        "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"
    };

    /**
     * Sanitizes a folder path string to ensure validity, removing invalid
     * characters. Handles forward slashes (/) and backslashes by splitting
     * and reconstructing with the system's file separator.
     * @param rawPath The input path string (e.g., "Inbox/Invalid*Name" or "C:/My Path/Sub\\Folder").
     * @return A sanitized path string with system-specific separators.
     */
    public static String sanitizePath(String rawPath) {
        // Null or blank input never throws; it falls back to an "untitled" folder in the user's
        // home directory.
        if (rawPath == null || rawPath.trim().isEmpty()) {
            // Fallback to a default path if input is invalid
            return System.getProperty("user.home") + File.separator + "untitled";
        }

        // Get system file separator
        String separator = File.separator;
        // Split on both / and \ to handle mixed input
        String[] parts = rawPath.split("[/\\\\]+");
        StringBuilder sanitizedPath = new StringBuilder();
        
        // Handle absolute paths (e.g., C:/ or /)
        if (rawPath.startsWith("/") || rawPath.matches("^[a-zA-Z]:.*")) {
            // A drive prefix such as "C:" is appended as it stands, because sanitizeSegment would
            // strip its colon. For "/a/b" the split yields a leading empty string, so only the
            // separator is appended.
            sanitizedPath.append(parts[0]).append(separator);
        }

        // Process each segment, skipping the first if it was part of an absolute path
        int startIndex = sanitizedPath.length() > 0 ? 1 : 0;
        // Example on Unix: "Inbox/Invalid*Name" gives "Inbox/InvalidName".
        for (int i = startIndex; i < parts.length; i++) {
            String part = sanitizeSegment(parts[i]);
            // sanitizeSegment returns "untitled" for blank input rather than an empty string, so
            // such a segment still adds a path level.
            if (!part.isEmpty()) {
                sanitizedPath.append(part).append(separator);
            }
        }

        // Remove trailing separator
        if (sanitizedPath.length() > 1 && sanitizedPath.charAt(sanitizedPath.length() - 1) == separator.charAt(0)) {
            // The length check above leaves a lone root separator in place. Only a separator after
            // a real segment is cut.
            sanitizedPath.setLength(sanitizedPath.length() - 1);
        }

        return sanitizedPath.toString();
    }

    /**
     * Sanitizes a single path segment, removing invalid characters and avoiding reserved names.
     * @param segment A single folder name or path segment.
     * @return A sanitized segment.
     */
    private static String sanitizeSegment(String segment) {
        if (segment == null || segment.trim().isEmpty()) {
            return "untitled"; // Default for empty segments
        }

        // Remove invalid characters and trailing spaces
        String cleaned = INVALID_CHARS.matcher(segment).replaceAll("").trim();
        // Dots are stripped as well, so "v1.2" becomes "v12". The trim runs after removal, so
        // spaces exposed by removed characters also go.
        if (cleaned.isEmpty()) {
            return "untitled"; // Fallback for fully invalid segments
        }

        // Check for reserved Windows names (case-insensitive)
        String upperCleaned = cleaned.toUpperCase();
        for (String reserved : RESERVED_NAMES) {
            // The match is on the cleaned text, so "con." matches CON and returns "_con". The
            // prefixed name keeps its original case and skips the replacement below.
            if (upperCleaned.equals(reserved)) {
                return "_" + cleaned; // Prefix underscore for reserved names
            }
        }

        // Replace any remaining invalid characters (to ensure compatibility)
        cleaned = cleaned.replaceAll("[<>:\\\\.\"/|?*]", "_");

        return cleaned;
    }
}
