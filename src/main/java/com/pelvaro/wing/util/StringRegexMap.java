package com.pelvaro.wing.util;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Maps a name (such as an XML element tag) to a regular-expression rule for its values.
 */
public class StringRegexMap {
    private final HashMap<String, Rule> rules = new HashMap<String, Rule>();

    /**
     * @param regex a java.util.regex pattern the whole value must match
     */
    public void put(String key, String regex) {
        this.rules.put(key, new Rule(regex));
    }

    public boolean containsKey(String key) {
        return this.rules.containsKey(key);
    }

    /**
     * @return the rule for key, or null if there is none
     */
    public Rule get(String key) {
        return this.rules.get(key);
    }

    /**
     * One compiled rule.
     */
    public static final class Rule {
        private final Pattern pattern;

        Rule(String regex) {
            this.pattern = Pattern.compile(regex);
        }

        public boolean isMatch(String value) {
            return this.pattern.matcher(value).matches();
        }
    }
}
