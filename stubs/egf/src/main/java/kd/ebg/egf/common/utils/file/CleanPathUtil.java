// Replacement for the gateway framework (kd.ebg.egf): cleans a file path text before a File is made from it.
package kd.ebg.egf.common.utils.file;

public class CleanPathUtil {

    /**
     * The path with every character dropped that is not a letter, digit, space or one of
     * "/\:._-~()"; null stays null.
     */
    public static String cleanString(String path) {
        if (path == null) {
            return null;
        }
        StringBuilder clean = new StringBuilder(path.length());
        for (char c : path.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || "/\\:._-~()".indexOf(c) >= 0) {
                clean.append(c);
            }
        }
        return clean.toString();
    }
}
