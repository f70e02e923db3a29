/*
 * Takes a command input string and returns a processed replacement string.
 */
package com.bridevan.orion.framework.command.preprocessing;

public interface CommandPreprocessorStep {
    String process(String input);
}
