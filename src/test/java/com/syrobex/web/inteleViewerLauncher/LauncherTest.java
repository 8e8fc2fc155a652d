/*
 * Drives the launcher through launchInteleViewer with the host OS name faked. Each test then
 * checks either the argument lines that a copied executable records in launched.txt or the dialog
 * texts the launcher would have shown. Dialogs and exception printing are overridden so nothing
 * blocks, and every question gets a preset answer. Windows cases read a registry file written by
 * the test, and the macOS case reads a user preference node.
 */
package com.syrobex.web.inteleViewerLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each job of the launcher as main does, on the stand-ins in stubs/ that pom.xml puts on PATH,
 * with REGISTRY_FILE, ProgramFiles and java.util.prefs.userRoot under target/.
 */
public class LauncherTest
{
	/**
	 * Absolute, so folder paths written into the registry and compared with launched.txt do not
	 * depend on the working directory.
	 */
	private static final File TARGET = new File( "target" ).getAbsoluteFile();
	/**
	 * Header of the viewer's key in .reg text; tests append quoted name and value lines after it,
	 * or write it alone for a key with no values.
	 */
	private static final String IV_KEY = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Syrobex Medical Systems\\InteleViewer]\n";
	/**
	 * Loaded by the launcher's bundle name, so expected dialog texts come from the same keys
	 * rather than from copied literals.
	 */
	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle( "com.syrobex.web.inteleViewerLauncher.Launcher" );

	/**
	 * Fresh for each test, since JUnit makes a new instance for every test method; filled by the
	 * overrides in launch.
	 */
	private final List<String> mMessages = new ArrayList<String>();
	private final List<Exception> mExceptions = new ArrayList<Exception>();

	@BeforeClass
	public static void setUpJdkForRealOs() throws Exception
	{
		// The JDK picks these by os.name when each is first used, as stubs/HostOs.java explains.
		Class.forName( "java.lang.ProcessImpl" );
		// Both calls must come before any test sets os.name, and BeforeClass runs them once ahead
		// of all tests.
		Preferences.userRoot();
	}

	static void writeRegistry( String pText ) throws Exception
	{
		// Overwrites the whole file on each call, so every test sees only the keys it wrote;
		// package-private so WindowsRegistryTest can reuse it.
		Files.write( new File( TARGET, "registry.reg" ).toPath(), pText.getBytes( StandardCharsets.UTF_8 ) );
	}

	private static File installViewer( String pFolder, String pName ) throws Exception
	{
		File lFolder = new File( TARGET, pFolder );
		lFolder.mkdirs();
		// Deletes a record left by an earlier run, so waitForLaunched cannot read stale lines.
		new File( lFolder, "launched.txt" ).delete();
		// REPLACE_EXISTING lets reruns overwrite the copy, and COPY_ATTRIBUTES keeps the source
		// file's attributes.
		Files.copy( new File( "stubs/StartInteleViewer.exe" ).toPath(), new File( lFolder, pName ).toPath(),
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES );
		return lFolder;
	}

	private static List<String> waitForLaunched( File pFolder ) throws Exception
	{
		File lLaunched = new File( pFolder, "launched.txt" );
		// Polls at most 50 times 100 ms, about 5 s; if the file never appears, readAllLines fails
		// with NoSuchFileException.
		for ( int i = 0; i < 50 && !lLaunched.exists(); i++ )
		{
			Thread.sleep( 100 );
		}
		// The extra wait gives the launched process time to finish writing once the file first
		// exists.
		Thread.sleep( 200 );
		return Files.readAllLines( lLaunched.toPath() );
	}

	private void launch( String pOsName, int pAnswer, String... pArgs )
	{
		// os.name is swapped only around the call and restored in finally, so a failing launch
		// cannot leave later tests on a fake OS.
		String lRealOsName = System.getProperty( "os.name" );
		System.setProperty( "os.name", pOsName );
		try
		{
			new Launcher()
			{
				// Records each dialog as a question or a message instead of showing it, and
				// returns the same preset answer every time; tests pass -1 where no question is
				// expected.
				@Override
				protected int showMessage( String pMessage, boolean pIsQuestion )
				{
					mMessages.add( ( pIsQuestion ? "question: " : "message: " ) + pMessage );
					return pAnswer;
				}

				@Override
				protected void printException( String pDescription, Exception pException )
				{
					// Keeps only the exception, so tests can count the failures the launcher
					// reports while it still returns normally.
					mExceptions.add( pException );
				}
			}.launchInteleViewer( pArgs );
		}
		finally
		{
			System.setProperty( "os.name", lRealOsName );
		}
	}

	@Test
	public void windowsRegistryNamesTheViewerFolder() throws Exception
	{
		File lFolder = installViewer( "registry/CViewer", "StartInteleViewer.exe" );
		// The registry value points at the copied folder, so that is the only place the executable
		// can be found.
		writeRegistry( IV_KEY + "\"CViewer Path\"=\"" + lFolder + "\"\n" );

		ByteArrayOutputStream lLog = new ByteArrayOutputStream();
		StreamHandler lLogHandler = new StreamHandler( lLog, new SimpleFormatter() );
		// A handler on the global logger captures the launcher's log lines for the masking checks
		// below.
		Logger.getLogger( "global" ).addHandler( lLogHandler );
		try
		{
			// Of these eight arguments, studies and unknown are expected to be dropped, baseURL
			// keeps everything after its first = including ?a=b, and the empty searchField1 still
			// yields -searchField1:.
			launch( "Windows 10", -1, "accessionNum=A1", "sid=S1", "password=pw", "user=bob", "baseURL=http://localhost:8080/?a=b",
					"studies=1.2.3", "searchField1=", "unknown=1" );
		}
		finally
		{
			Logger.getLogger( "global" ).removeHandler( lLogHandler );
			// StreamHandler buffers its output, so it must be flushed before lLog is read or log
			// lines may be missing.
			lLogHandler.flush();
		}

		List<String> lLaunched = waitForLaunched( lFolder );
		assertEquals( lFolder.getPath(), lLaunched.get( 0 ) );
		// accessionNum is expected last; the other five may come in any order, hence the set
		// comparison.
		assertEquals( "-accessionNum:A1", lLaunched.get( lLaunched.size() - 1 ) );
		assertEquals( new HashSet<String>( Arrays.asList( "-sid:S1", "-password:pw", "-user:bob", "-baseURL:http://localhost:8080/?a=b", "-searchField1:" ) ),
				new HashSet<String>( lLaunched.subList( 1, lLaunched.size() - 1 ) ) );
		// The folder line, five set members and accessionNum give 1 + 5 + 1 = 7.
		assertEquals( 7, lLaunched.size() );
		assertTrue( mMessages.isEmpty() );
		// The launcher's log lines show the session id and password masked.
		String lLogText = lLog.toString();
		assertTrue( lLogText, lLogText.contains( "-sid:********" ) && lLogText.contains( "-password:********" ) );
		assertTrue( lLogText, !lLogText.contains( "-sid:S1" ) && !lLogText.contains( "-password:pw" ) );
	}

	@Test
	public void windowsDefaultFolderIsUsedWithoutRegistryValue() throws Exception
	{
		// The folder lies under the ProgramFiles folder, and the key written next has no CViewer
		// Path value, so this default location is the only one the launcher can use.
		File lFolder = installViewer( "Programs\\Syrobex Medical Systems\\InteleViewer\\CViewer", "StartInteleViewer.exe" );
		writeRegistry( IV_KEY );

		launch( "Windows 10", -1, "augmentedSeries=a%%b", "accessionNum=A1", "sid=S1" );

		// a%%b splits at %% into the bare arguments a and b, and when augmentedSeries is given,
		// accessionNum is not passed on.
		assertEquals( Arrays.asList( lFolder.getPath(), "-sid:S1", "a", "b" ), waitForLaunched( lFolder ) );
	}

	@Test
	public void macPreferenceNamesTheApplicationBundle() throws Exception
	{
		File lMacOs = installViewer( "mac/Applications/InteleViewer.app/Contents/MacOS", "InteleViewer" );
		// The preference holds the Contents/MacOS folder inside the .app bundle.
		Preferences.userRoot().node( "Syrobex Medical Systems/Clinical Viewer/System" )
				.put( "Viewer Installation Directory", lMacOs.getPath() );
		File lApplications = new File( TARGET, "mac/Applications" );
		// installViewer cleared only the MacOS folder, while the record is expected three levels
		// up in Applications.
		new File( lApplications, "launched.txt" ).delete();

		launch( "Mac OS X", -1, "accessionNum=A1", "user=bob" );

		// Here user comes before accessionNum, the reverse of the order the arguments were given
		// in.
		assertEquals( Arrays.asList( lApplications.getPath(), "-user:bob", "-accessionNum:A1" ), waitForLaunched( lApplications ) );
	}

	@Test
	public void unsupportedOsIsNamedInAPlainMessage()
	{
		launch( "Linux", -1, "accessionNum=A1" );

		// An unsupported OS gives a plain message that names the os.name value, not a question.
		assertEquals( Arrays.asList( "message: The viewer cannot run on Linux." ), mMessages );
	}

	@Test
	public void notInstalledAsksWhetherToOpenTheInstallersPage() throws Exception
	{
		// The folder exists but holds no executable, so the viewer counts as not installed.
		File lFolder = new File( TARGET, "missing/CViewer" );
		lFolder.mkdirs();
		writeRegistry( IV_KEY + "\"CViewer Path\"=\"" + lFolder + "\"\n" );

		// Answer 1 declines the offer, so no exception is reported.
		launch( "Windows 10", 1, "sessionId=W1", "user=bob", "baseURL=http://localhost:8080" );

		assertEquals( Arrays.asList( "question: " + MESSAGES.getString( "message.viewer.notinstalled" ) ), mMessages );
		assertTrue( mExceptions.isEmpty() );

		// Yes with no arguments has no page to open: that is logged, and the launcher ends normally.
		launch( "Windows 10", 0 );

		// The second run adds one more question and reports one failure through printException.
		assertEquals( 2, mMessages.size() );
		assertEquals( 1, mExceptions.size() );
	}

	@Test
	public void malformedArgumentGivesTheUnknownError()
	{
		// An argument without = is malformed and ends in the generic unknown-error message.
		launch( "Windows 10", -1, "accessionNum" );

		assertEquals( Arrays.asList( "message: " + MESSAGES.getString( "message.viewer.unknown.error" ) ), mMessages );
	}
}
