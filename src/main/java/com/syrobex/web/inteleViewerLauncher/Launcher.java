/*
 * Turns key=value program arguments into a map keyed by LauncherParameterType, builds a command
 * line for the viewer executable whose path comes from ViewerPreferencesReader, and starts it
 * through InteleViewerCommandLauncher. The constructor runs first, attaching a log file in the
 * temp directory and setting the look and feel before any dialog appears. launchInteleViewer
 * stores the parsed map in a field that both the command builder and the installers URL read, and
 * turns each failure into a dialog built from the resource bundle. The not-installed case asks
 * whether to open the installers page in the browser.
 */
package com.syrobex.web.inteleViewerLauncher;

import com.syrobex.web.inteleViewerLauncher.model.LauncherParameterType;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Launcher {

  private static final Logger LOGGER = Logger.getLogger("global");
  /**
   * Shared by all instances; stays null when the log file cannot be created, and then no file
   * handler is added.
   */
  private static FileHandler fh = null;
  private ViewerPreferencesReader mPreferencesReader = new ViewerPreferencesReader(LOGGER);
  private Map<LauncherParameterType, String> mLaunchParameters;
  /**
   * Supplies dialog titles and messages; a missing key makes getString throw
   * MissingResourceException where it is used.
   */
  private ResourceBundle mResourcebundle = ResourceBundle.getBundle("com.syrobex.web.inteleViewerLauncher.Launcher");

  public Launcher() {
    initLogging();
    setNativeLookAndFeel();
  }

  public void launchInteleViewer(String[] parameters) {
    try {
      // The result is stored in the field, not passed on, because
      // prepareCommandLineAndSpawnProcess and getInstallersUrl both read mLaunchParameters.
      mLaunchParameters = parseApplicationArguments(parameters);
      prepareCommandLineAndSpawnProcess();
    } catch (SystemNotSupportedException e) {
      printStackTrace(e);
      showMessage(fill(mResourcebundle.getString("message.os.not.supported"), System.getProperty("os.name")), false);
    } catch (RuntimeException runtimeException) {
      printStackTrace(runtimeException);
      showMessage(mResourcebundle.getString("message.viewer.unknown.error"), false);
    } catch (ViewerNotInstalledException notInstalledException) {
      printStackTrace(notInstalledException);
      // Only a Yes answer opens the browser; No or closing the dialog ends the run.
      int selectedAnswer = showMessage(mResourcebundle.getString("message.viewer.notinstalled"), true);
      if (selectedAnswer == JOptionPane.YES_OPTION) {
        String installersUrl = getInstallersUrl();
        try {
          Desktop.getDesktop().browse(new URL(installersUrl).toURI());
        } catch (Exception exception) {
          // Failures here, such as a desktop without browse support or a malformed URL, are only
          // logged.
          printException("Failed to open the InteleViewer installer's page.", exception);
        }
      }
    }
  }

  protected void printException(String errorDescription, Exception exception) {
    LOGGER.log(Level.SEVERE, errorDescription, exception);
  }  
  
  protected void printStackTrace(Exception exception) {
    LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
  }

  protected void printWarning(String errorDescription) {
    LOGGER.log(Level.WARNING, errorDescription);
  }

  protected void printInfo(String infoDescription) {
    LOGGER.info(infoDescription);
  }

  private Map<LauncherParameterType, String> parseApplicationArguments(String[] parameters) {
    // Missing arguments are not fatal: the viewer is still launched, with only the parts the later
    // steps add.
    if (parameters == null || parameters.length == 0) {
      printWarning("No parameters to pass along to the viewer.");
      return new HashMap<LauncherParameterType, String>();
    }

    Map<LauncherParameterType, String> launchParameters = new HashMap<LauncherParameterType, String>();
    for (String parameter : parameters) {
      // Limit 2 splits at the first '=' only, so a=b=c gives key a and value b=c. With no '=' the
      // array has one element and, for a recognized key, reading index 1 throws, which ends in the
      // unknown-error dialog.
      String[] parameterKeyValues = parameter.split("=", 2);
      LauncherParameterType paramType = LauncherParameterType.getParameterType(parameterKeyValues[0]);
      // Keys for which getParameterType returns null are dropped; a repeated key keeps its last
      // value.
      if (paramType != null) {
        launchParameters.put(paramType, parameterKeyValues[1]);
      }
    }
    return launchParameters;
  }

  private void prepareCommandLineAndSpawnProcess() throws SystemNotSupportedException, ViewerNotInstalledException {
    printInfo("========== [Launcher.prepareCommandLineAndSpawnProcess] ==========");
    String viewerExecutablePath = mPreferencesReader.getViewerExecutablePath();
    List<String> commandLineParameters = new ArrayList<String>();

    boolean isMac = System.getProperty("os.name").toLowerCase().contains("mac");

    // On macOS the command becomes open -a <path> --args followed by the parameters, because open
    // passes everything after --args to the application; elsewhere the path itself is the program.
    if (isMac) {
      commandLineParameters.add("open");
      commandLineParameters.add("-a");
    }

    commandLineParameters.add(viewerExecutablePath);

    if (isMac) {
      commandLineParameters.add("--args");
    }

    // Append regular viewer parameters
    if (mLaunchParameters != null && !mLaunchParameters.isEmpty()) { 
      // HashMap iteration order is not defined, so the order of these -name:value arguments is not
      // fixed.
      Iterator<LauncherParameterType> iterator = mLaunchParameters.keySet().iterator();
      while (iterator.hasNext()) {
        LauncherParameterType parameterType = iterator.next();
        String parameterValue = mLaunchParameters.get(parameterType);
        // Excluded types are skipped here; accession number and augmented series are added by the
        // next step, and the other excluded types are not passed to the viewer at all.
        if (isValidViewerParameter(parameterType)) {
          String parameterNameAndValue = "-" + parameterType.getParameterName() + ':' + parameterValue;
          commandLineParameters.add(parameterNameAndValue);
        }
      }
    }

    // Append augmentedSeries parameter values
    String augmentedSeriesUids = mLaunchParameters != null ? mLaunchParameters.get(LauncherParameterType.AUGMENTED_SERIES_INS_UIDS) : null;
    // A missing key and the literal text "null" both count as absent. Then the accession number,
    // if present, is passed as -name:value; when both are absent nothing is added.
    if (augmentedSeriesUids == null || augmentedSeriesUids.equals("null")) {
      printInfo(LauncherParameterType.AUGMENTED_SERIES_INS_UIDS.getParameterName() + " parameter is null. Using " + LauncherParameterType.ACCESSION_NUMBER.getParameterName() + " parameter instead.");
      String accessionNumber = mLaunchParameters != null ? mLaunchParameters.get(LauncherParameterType.ACCESSION_NUMBER) : null;
      if (accessionNumber != null) {
        String parameterNameAndValue = "-" + LauncherParameterType.ACCESSION_NUMBER.getParameterName() + ':' + accessionNumber;
        commandLineParameters.add(parameterNameAndValue);
      }
    } else {
      // Values are separated by %%, so x%%y adds x and y as two bare arguments with no -name:
      // prefix.
      String[] augmentedSeriesUidsArray = augmentedSeriesUids.split("%%");
      for (String augmentedSeriesUid : augmentedSeriesUidsArray) {
        commandLineParameters.add(augmentedSeriesUid);
      }
    }

    // Logged through the same masking as the launch log, so session id and password values do not
    // appear.
    printInfo("commandLineParameters : " + InteleViewerCommandLauncher.obfuscate(commandLineParameters));

    InteleViewerCommandLauncher commandLauncher = new InteleViewerCommandLauncher("InteleViewer", commandLineParameters.toArray(new String[commandLineParameters.size()]));
    // The child runs in the executable's folder; if the path has no parent, getParentFile returns
    // null and the child uses the current directory.
    commandLauncher.setWorkingDirectory(new File(viewerExecutablePath).getParentFile());
    try {
      commandLauncher.launchProcess();
      printInfo("Command line executed successfully.");
    } catch (IOException e) {
      // Wrapping routes a failed launch to the unknown-error dialog in launchInteleViewer.
      throw new RuntimeException(e);
    }
  }

  protected int showMessage(String message, boolean isQuestion) {
    String title = mResourcebundle.getString("message.title");
    // The HTML wrapper makes the label wrap the text within a 250px block instead of one long
    // line; the message is inserted as HTML, not escaped.
    JLabel label = new JLabel("<html><body><div width='250px' align='justify'>" + message + "</div></body></html>");
    
    if (isQuestion) {
      JOptionPane pane = new JOptionPane(label, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
      pane.selectInitialValue();
      JDialog dialog = pane.createDialog(title);
      dialog.setAlwaysOnTop(true);
      dialog.setModal(true);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // The dialog is modal, so this call blocks until the user answers or closes it, and the
      // pane's value is read only afterwards.
      dialog.setVisible(true);
      dialog.dispose();

      Object selectedValue = pane.getValue();
      // getValue holds an Integer such as YES_OPTION only when a button was pressed; otherwise
      // control falls through to CLOSED_OPTION.
      if (selectedValue != null && selectedValue instanceof Integer) {
        return ((Integer) selectedValue).intValue();
      }
    } else {
      JOptionPane pane = new JOptionPane(label, JOptionPane.PLAIN_MESSAGE);
      pane.selectInitialValue();
      JDialog dialog = pane.createDialog(title);
      dialog.setAlwaysOnTop(true);
      dialog.setModal(true);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.setVisible(true);
      dialog.dispose();
    }

    // Plain messages always end here, so callers get CLOSED_OPTION for them.
    return JOptionPane.CLOSED_OPTION;
  }

  /**
   * Returns false for types that are passed some other way or not passed as -name:value at all.
   */
  private boolean isValidViewerParameter(LauncherParameterType p) {
    return p != LauncherParameterType.SERIES_INS_UIDS && 
        p != LauncherParameterType.STUDY_INS_UIDS && 
        p != LauncherParameterType.WEB_SESSION_ID &&         
        p != LauncherParameterType.WEB_SESSION_HOST &&         
        p != LauncherParameterType.ACCESSION_NUMBER && 
        p != LauncherParameterType.AUGMENTED_SERIES_INS_UIDS;        
  }

  private String getInstallersUrl() {
    // Base B, session S and user U give B/InteleBrowser/ViewerInstallers?SID=S&UserName=U; the
    // values are inserted as they are, without URL encoding.
    return fill("{0}/InteleBrowser/ViewerInstallers?SID={1}&UserName={2}", mLaunchParameters.get(LauncherParameterType.BASE_URL),
        mLaunchParameters.get(LauncherParameterType.WEB_SESSION_ID), mLaunchParameters.get(LauncherParameterType.USER_NAME));
  }

  private String fill(String pattern, Object... arguments) {
    return MessageFormat.format(pattern, arguments);
  }

  private void setNativeLookAndFeel() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      // Use Java look and feel instead.
    }
  }

  private void initLogging() {
    String tempPath = System.getProperty("java.io.tmpdir");
    String className = Launcher.class.getSimpleName();
    String fullFileName = className + ".log";

    // This block configure the logger with handler and formatter
    try {
      // The false flag overwrites Launcher.log in java.io.tmpdir at each start instead of
      // appending to it.
      fh = new FileHandler(tempPath + File.separator + fullFileName, false);
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    Logger logger = Logger.getLogger("global");
    if (fh != null) {
      fh.setFormatter(new SimpleFormatter());
      logger.addHandler(fh);
    }
    // Set on the global logger that both classes use, so their info messages are not filtered at
    // logger level; this runs even when no file handler was added.
    logger.setLevel(Level.ALL);

  }

  protected ResourceBundle getResourceBundle() {
    return mResourcebundle;
  }

  public static void main(String[] args) {
    // Arguments are expected as key=value; the constructor sets up logging and the look and feel
    // before the launch.
    Launcher launcher = new Launcher();
    launcher.launchInteleViewer(args);
  }
}
