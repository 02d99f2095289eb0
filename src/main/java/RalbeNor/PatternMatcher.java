package RalbeNor;

import java.util.regex.Pattern;

/**
 * A regular expression with java.util.regex flags; matches finds it anywhere in the text, so the
 * pattern's own $ anchors it at the end.
 */
class PatternMatcher
{
    private final Pattern pattern;

    PatternMatcher(String pattern, int flags)
    {
        this.pattern = Pattern.compile(pattern, flags);
    }

    boolean matches(String text)
    {
        return pattern.matcher(text).find();
    }
}
