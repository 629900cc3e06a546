/*
 * Orders longer strings first and ties alphabetically, so "abc" precedes "ab", which precedes
 * "ac".
 */
package text.shaping;

import java.util.Comparator;

public class LengthDescComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        if (s2.length() > s1.length())
            return 1;
        if (s1.length() > s2.length()) {
            return -1;
        }
        return s1.compareTo(s2);
    }

}
