/*
 * Finds the viewer's install location, choosing a strategy from the os.name system property. On
 * Windows it reads a folder from the local-machine registry through WindowsRegistry. If the
 * registry query reports no value, it probes a fixed list of program-files roots for
 * StartInteleViewer.exe instead. On macOS it reads a user preference node and derives the .app
 * bundle directory from it.
 */
package com.syrobex.web.inteleViewerLauncher;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

public class ViewerPreferencesReader {

	private static final String IV_REGISTRY_PATH = "SOFTWARE\\Syrobex Medical Systems\\InteleViewer";
	private static final String CVIEWER_PATH_KEY = "CViewer Path";
	private static final String IV_INSTALLATION_DIRECTORY = "\\Syrobex Medical Systems\\InteleViewer\\CViewer";
	/**
	 * Searched in this order, environment-variable roots before the literal drive paths, so the
	 * first root holding the executable wins.
	 */
	private static final String DEFAULT_IV_INSTALLATION_PATHS[] = 
	{
		System.getenv( "ProgramFiles" ),
		System.getenv( "ProgramW6432" ),
		System.getenv( "ProgramFiles(x86)" ),
		"C:\\Program Files",
		"C:\\Program Files (x86)"
	};

	private final Logger mLogger;

	public ViewerPreferencesReader( Logger pLogger )
	{
		mLogger = pLogger;
	}
	
	private String getViewerInstallPathForWindows() throws ViewerNotInstalledException
	{
		try
		{
			mLogger.log(Level.INFO, "Checking location of StartInteleViewer.exe from Windows registry...");
			
			// WindowsRegistry throws ValueNotFoundException whenever the reg command writes to its
			// error stream, which sends control to the default-path search in the catch below.
			String lViewerPath = WindowsRegistry.get( WindowsRegistry.WindowsRegistryRootKey.HKEY_LOCAL_MACHINE, IV_REGISTRY_PATH, CVIEWER_PATH_KEY );
			File lViewerExecutable = new File( lViewerPath, "StartInteleViewer.exe" );
			if ( !lViewerExecutable.exists() )
			{
				// A registry entry whose folder lacks the executable is reported as a corrupted
				// install and is not retried against the default paths.
				throw new ViewerNotInstalledException( "InteleViewer's installation seems to be corrupted." );
			}
			return lViewerExecutable.getAbsolutePath();
		}
		catch( IOException lException )
		{
			throw new RuntimeException( lException );
		}
		catch( WindowsRegistry.ValueNotFoundException lException )
		{
			String lViewerInstallPath = searchInDefaultPaths();
			// searchInDefaultPaths signals "nothing found" with an empty string, so this test is
			// what routes that case to the exception.
			if ( lViewerInstallPath != null && lViewerInstallPath.length() > 0 )
			{
				return lViewerInstallPath;
			}
			throw new ViewerNotInstalledException( lException );
		}
	}

	private String searchInDefaultPaths() 
	{
		mLogger.log(Level.WARNING, "Checking IV installation in default paths...");
		// Each candidate is a program files root plus the fixed InteleViewer\CViewer suffix, e.g.
		// "C:\Program Files" becomes "C:\Program Files\Syrobex Medical
		// Systems\InteleViewer\CViewer".
		for( String lIvInstallationPath : DEFAULT_IV_INSTALLATION_PATHS )
		{
			String lInstallationDirectory = lIvInstallationPath + IV_INSTALLATION_DIRECTORY;
			File lViewerExecutable = new File( lInstallationDirectory, "StartInteleViewer.exe" );
			mLogger.log(Level.INFO, "Checking " + lViewerExecutable.getAbsolutePath() );
			if ( lViewerExecutable.exists() )
			{
				return lViewerExecutable.getAbsolutePath();
			}
		}
		return "";
	}

	private String getViewerInstallPathForMac() throws ViewerNotInstalledException
	{
		try
		{
			Preferences lUserroot = Preferences.userRoot();
			Preferences lPreference = lUserroot.node( "Syrobex Medical Systems/Clinical Viewer/System" );
			String lValueKey = "Viewer Installation Directory";
			String lExecutablePath = lPreference.get( lValueKey, "" );
			// Keeps everything up to and including the first ".app", e.g.
			// "/Applications/X.app/Contents/Java" gives "/Applications/X.app". An empty or
			// ".app"-free preference makes substring throw, and the catch below turns that into
			// ViewerNotInstalledException.
			String lExecutableDir = lExecutablePath.substring( 0 , lExecutablePath.indexOf( ".app" ) ) + ".app";
			String lViewerExecutablePath = lExecutableDir + "/Contents/MacOS";
			File lFile = new File( lViewerExecutablePath, "InteleViewer" );
			if ( !lFile.exists() )
			{
				throw new ViewerNotInstalledException("InteleViewer's installation seems to be corrupted. File '" + lFile.getAbsolutePath() + "' cannot be found.");
			}
			// Unlike the Windows branch, this returns the bundle directory rather than the
			// executable's own path.
			return lExecutableDir;
		}
		catch( Exception lException )
		{
			throw new ViewerNotInstalledException("Failed to retrieve InteleViewer's binary path.", lException);
		}
	}

	public String getViewerExecutablePath() throws SystemNotSupportedException, ViewerNotInstalledException
	{
		String lOsName = System.getProperty( "os.name" );
		// The mac check runs first, so a name containing both substrings is treated as macOS.
		if ( lOsName.toLowerCase().contains( "mac" ) )
		{
			return getViewerInstallPathForMac();
		}
		else if ( lOsName.toLowerCase().contains( "win" ) )
		{
			return getViewerInstallPathForWindows();
		}
		else
		{
			throw new SystemNotSupportedException("InteleViewer Launcher is not supported on " + lOsName );
		}
	}
}
