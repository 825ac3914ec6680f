/*
 * Throws IllegalArgumentException when an argument check fails, with a message built by plain %s
 * substitution instead of String.format.
 */
package app.check;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression, String template, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(format(template, args));
        }
    }

    // Fills each "%s" in turn with the next argument.
    private static String format(String template, Object... args) {
        // A null template becomes the text "null", and null args skip the loop. Once no %s
        // remains, surplus arguments are dropped, and any unfilled %s stays as typed: "a %s b %s"
        // with the single argument 1 gives "a 1 b %s".
        String text = String.valueOf(template);
        StringBuilder builder = new StringBuilder();
        int start = 0;
        for (int i = 0; args != null && i < args.length; i++) {
            int at = text.indexOf("%s", start);
            if (at == -1) {
                break;
            }
            builder.append(text, start, at).append(args[i]);
            start = at + 2;
        }
        return builder.append(text.substring(start)).toString();
    }
}
