/*
 * Turns a glob into a regex string one character at a time. Either slash is a separator, '*' and
 * '?' stay within one path segment, and a '**' that fills a whole segment crosses segments.
 */
package com.solnotix.eclipse.utils;

import java.util.regex.Pattern;

public class EclipseGlobUtils {
  private static final String DIRECTORY_PATTERN = "[/\\\\]";
  private static final String NOT_DIRECTORY_PATTERN = "[^/\\\\]";
  private static final String SPECIAL_CHARS = ".()[] {}+|^$@%";

  public static String globToRegexString(String glob) {
    glob = glob.trim();
    StringBuilder sb = new StringBuilder();

    final int len = glob.length();
    for (int i = 0; i < len; i++) {
      final char c = glob.charAt(i);
      switch (c) {
        case '*':
          {
            int a, b;
            // A '**' counts as any depth only when it starts the glob or follows a separator, and
            // ends it or precedes one.
            if (((i == 0 || isSeparator(glob.charAt(i - 1))))
                && ((a = i + 1) < len)
                && glob.charAt(a) == '*'
                && (((b = a + 1) == len) || isSeparator(glob.charAt(b)))) {
              if (i == 0 && b < len) {
                sb.append("(.*" + DIRECTORY_PATTERN + "|)");
                i = b;
              } else if (i > 1) {
                sb.setLength(sb.length() - DIRECTORY_PATTERN.length());
                sb.append("(" + DIRECTORY_PATTERN + ".*|)");
                i = a;
              } else {
                sb.append(".*");
                i = a;
              }
            } else {
              sb.append(NOT_DIRECTORY_PATTERN + "*");
            }
            break;
          }
        case '?':
          sb.append(NOT_DIRECTORY_PATTERN);
          break;
        case '/':
        case '\\':
          if (i + 1 == len) {
            // A trailing separator, as in "build/", matches everything below that folder.
            sb.append("(" + DIRECTORY_PATTERN + ".*)");
          } else {
            sb.append(DIRECTORY_PATTERN);
          }
          break;
        default:
          // Regex metacharacters are escaped so they match literally.
          if (SPECIAL_CHARS.indexOf(c) != -1) {
            sb.append('\\');
          }
          sb.append(c);
      }
    }

    return sb.toString();
  }

  public static Pattern globToRegexPattern(String glob) {
    return Pattern.compile(globToRegexString(glob));
  }

  private static boolean isSeparator(char ch) {
    return (ch == '\\') || (ch == '/');
  }
}
