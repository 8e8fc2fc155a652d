/*
 * Holds an ordered list of command-line parts, first the program and then its arguments, and
 * starts it as a child process with Runtime.exec. Callers append parts in order, may set a working
 * directory, then call launchProcess, which logs the command with -sid: and -password: values
 * masked before running it. A running character count is kept in step with every add and remove.
 */
package com.syrobex.web.inteleViewerLauncher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InteleViewerCommandLauncher {

  static final String OBFUSCATED_PARAMETER_TEXT = "********";

  private static final Logger LOGGER = Logger.getLogger("global");

  private String mApplicationName;
  private List<String> mCommand;
  private int mCommandLineLength;
  private File mWorkingDirectory;

  /**
   * The array goes through the varargs appendParameters, so a null element throws
   * IllegalArgumentException and leaves the earlier elements added.
   */
  public InteleViewerCommandLauncher(String applicationName, String[] commands) {
    mCommandLineLength = 0;
    mCommand = new ArrayList<>();
    mApplicationName = applicationName;
    appendParameters(commands);
  }

  // Each parameter adds one separator; the last one is not counted.
  public int getCommandLineLength() {
    // For parts "ab" and "c" the field is 3 + 2 = 5 and this returns 4, the length of "ab c"; with
    // no parts it returns -1.
    return mCommandLineLength - 1;
  }

  public void appendParameter(String parameter) {
    if (parameter == null)
      throw new IllegalArgumentException("Parameter cannot be null");
    mCommand.add(parameter);
    // The +1 counts the separating space, so removeLastParameter must subtract the same amount to
    // keep the count correct.
    mCommandLineLength += parameter.length() + 1;
  }

  public void appendParameters(List<String> parameters) {
    for (Iterator<String> iterator = parameters.iterator(); iterator.hasNext();) {
      appendParameter(iterator.next());
    }
  }

  public void appendParameters(String... parameters) {
    appendParameters(Arrays.asList(parameters));
  }

  public void removeLastParameter() {
    int lastIndex = mCommand.size() - 1;
    // With a single part lastIndex is 0, so the first part, the program itself, can never be
    // removed this way.
    if (lastIndex < 1)
      throw new IndexOutOfBoundsException("There are no parameters to remove");
    String lastParameter = mCommand.get(lastIndex);
    mCommand.remove(lastIndex);
    mCommandLineLength -= lastParameter.length() + 1;
  }

  /**
   * Returns only the working-directory text with a leading space, or an empty string when none is
   * set.
   */
  public String toString() {
    StringBuffer stringbuffer = new StringBuffer();
    if (mWorkingDirectory != null) {
      stringbuffer.append(" WorkingDirectory = " + mWorkingDirectory.getAbsolutePath());
    }
    return stringbuffer.toString();
  }

  public String getApplicationName() {
    return mApplicationName;
  }

  String[] getCommandArray() {
    return mCommand.toArray(new String[mCommand.size()]);
  }

  public void setWorkingDirectory(File workingDirectory) {
    mWorkingDirectory = workingDirectory;
  }

  public Process launchProcess() throws IOException {
    return launchProcess(true);
  }

  public Process launchProcess(boolean closeInput) throws IOException {
    printInfo("========== [InteleViewerCommandLauncher.launchProcess] ==========");
    printInfo("About to invoke " + mApplicationName + " using: " + obfuscate(mCommand));
    // A null environment makes the child inherit this process's environment; a null working
    // directory runs it in the current directory.
    Process process = Runtime.getRuntime().exec(getCommandArray(), null, mWorkingDirectory);
    if (closeInput) {
      // Closing the child's standard input makes it see end of input at once rather than wait for
      // data from this process.
      process.getOutputStream().close();
    }
    return process;
  }

  // Logs the values of the viewer session id and password parameters as OBFUSCATED_PARAMETER_TEXT.
  static String obfuscate(List<String> command) {
    List<String> shown = new ArrayList<>();
    for (String parameter : command) {
      // (?s) lets .* cross line breaks, so the whole value after the prefix is replaced; the match
      // is case-sensitive and anchored, so -sid:abc becomes -sid: plus the constant while other
      // parts are kept. The result uses List.toString form, e.g. [a, b].
      shown.add(parameter.replaceFirst("(?s)^(-(sid|password):).*", "$1" + OBFUSCATED_PARAMETER_TEXT));
    }
    return shown.toString();
  }

  private void printInfo(String infoDescription) {
    LOGGER.info(infoDescription);
  }

}
