/*
 * Scans a date format pattern and returns the order in which day, month and year first appear, as
 * 'd', 'M' and 'y'; quoted text is skipped and unknown letters are rejected.
 */
package datepicker;

public class DateFormatParser {

    public static char[] parsePattern(String pattern) {
        // Slots for absent fields stay '\0'; for example "MM/dd" yields {'M', 'd', '\0'}.
        char[] patternArr = new char[3];
        int index = 0;
        boolean foundDay = false;
        boolean foundMonth = false;
        boolean foundYear = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // 'G' is accepted but records nothing, as do repeated field letters.
            if (c == 'd' || c == 'L' || c == 'M' || c == 'y' || c == 'G') {
                if (c == 'd' && !foundDay) {
                    patternArr[index] = 'd';
                    index++;
                    foundDay = true;
                } else if ((c == 'L' || c == 'M') && !foundMonth) {
                    patternArr[index] = 'M';
                    index++;
                    foundMonth = true;
                } else if (c == 'y' && !foundYear) {
                    patternArr[index] = 'y';
                    index++;
                    foundYear = true;
                }
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                throw new IllegalArgumentException("Bad pattern character '"
                        + c + "' in " + pattern);
            } else if (c == '\'') {
                // Two quotes in a row are an escaped literal quote, so the second one is skipped.
                if (i < pattern.length() - 1 && pattern.charAt(i + 1) == '\'') {
                    i++;
                } else {
                    // Jumps to the closing quote; the loop increment then moves past it.
                    i = pattern.indexOf('\'', i + 1);
                    if (i == -1) {
                        throw new IllegalArgumentException("Bad quoting in " + pattern);
                    }
                }
            }
        }

        return patternArr;
    }
}
