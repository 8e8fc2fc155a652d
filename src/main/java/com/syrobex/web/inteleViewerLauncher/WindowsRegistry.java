package com.syrobex.web.inteleViewerLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Static helpers to read the windows registry, mainly through
 * {@link WindowsRegistry#get(WindowsRegistryRootKey, String, String)}.
 * 
 */

public class WindowsRegistry
{
	private static final Logger LOGGER = Logger.getLogger( "global" );
	
	/**
	 * Operating System registry's root key segments.
	 * 
	 */
	static enum WindowsRegistryRootKey
	{
		HKEY_LOCAL_MACHINE("HKLM"), HKEY_CURRENT_USER("HKCU");

		private String rootKey;

		private WindowsRegistryRootKey(String rootKey)
		{
			this.rootKey = rootKey;
		}

		String getRootKey()
		{
			return this.rootKey;
		}

	}

	public static class ValueNotFoundException extends Exception
	{
		public ValueNotFoundException()
		{
			super();
		}

		public ValueNotFoundException(String pString)
		{
			super(pString);
		}

		public ValueNotFoundException(String pString, Throwable pThrowable)
		{
			super(pString, pThrowable);
		}

		public ValueNotFoundException(Throwable pThrowable)
		{
			super(pThrowable);
		}
	}


	public static boolean exists( WindowsRegistryRootKey pRegistryKey, String pRegistrySubKey ) throws IOException, ValueNotFoundException
	{
		List<String> lOutput = getOutput( pRegistryKey, pRegistrySubKey );
		return lOutput.size() > 0;
	}

	/**
	 * Tries to find the registry value based in the information
	 * provided as arguments
	 * 
	 * @param pRegistryKey
	 *          root key object - HKLM or HKCU
	 * @param pRegistrySubKey
	 *          sub key path from the root key to the
	 *          desired key
	 * @param pValueName
	 *          The name of the value to retrieve
	 *          
	 * @return the value found, or null if no output line contains the value name
	 * 
	 * @throws IOException
	 */
	public static String get( WindowsRegistryRootKey pRegistryKey, String pRegistrySubKey, String pValueName ) throws IOException, ValueNotFoundException
	{
		/* Gets the output of the query for that key and value */
		List<String> lRegisterOutput = getOutput( pRegistryKey, pRegistrySubKey, pValueName );

		/* Extract the value returned by the query */
		return extractKeyValue( lRegisterOutput, pValueName );
	}


	private static List<String> getOutput( WindowsRegistryRootKey pRegistryKey, String pRegistrySubKey ) throws IOException, ValueNotFoundException
	{
		List<String> lOutputResult = new ArrayList<String>();

		if( pRegistryKey == null || pRegistrySubKey == null )
		{
			return lOutputResult;
		}

		// Produces e.g. reg query "HKLM\SOFTWARE\..." ; the subkey is quoted so spaces in it
		// survive the command line.
		return execRegistryQuery( String.format( "reg query \"%s\\%s\"", pRegistryKey.getRootKey(), pRegistrySubKey ) );
	}

	private static List<String> getOutput(
			WindowsRegistryRootKey pRegistryKey,
			String pRegistrySubKey,
			String pValueName
			) throws IOException, ValueNotFoundException
			{
		List<String> lOutputResult = new ArrayList<String>();

		if( pRegistryKey == null || pRegistrySubKey == null || pValueName == null )
		{
			return lOutputResult;
		}

		return execRegistryQuery( String.format( "reg query \"%s\\%s\" /v \"%s\"", pRegistryKey.getRootKey(), pRegistrySubKey, pValueName ) );
			}

	private static List<String> execRegistryQuery( String lCommand ) throws IOException, ValueNotFoundException
	{
		printInfo( "========== [WindowsRegistry.execRegistryQuery(String command )] ==========" );
		printInfo( String.format( "About to query Windows Registry: [ %s ]", lCommand ) );
		// Any text on stderr is treated as the value or key being absent, which is how the caller
		// tells "not found" from other failures.
		Process p = Runtime.getRuntime().exec( lCommand );
			
		Timer timer = new Timer();
		// The calling thread interrupts itself after 10000 ms so a hung reg process cannot block
		// waitFor forever.
		InterruptScheduler lInterruptScheduler = new InterruptScheduler( Thread.currentThread() );			
		timer.schedule( lInterruptScheduler, 10000 );	//set timer to interrupt thread in 10 seconds
		try
		{
			p.waitFor();
		} 
		catch ( InterruptedException e1 )
		{
			p.destroy();
			throw new RuntimeException(lCommand + " did not return after 10 seconds");
		}
		finally
		{
			// Cancelling here stops a late interrupt from hitting the thread after waitFor has
			// already returned; one that fired before the cancel is cleared.
			timer.cancel();
			Thread.interrupted();
		}

		// Output is read only after the process exits; a process that fills its pipe buffer before
		// exiting would block until the timeout.
		List<String> lStdoutList = consumeInputStream( p.getInputStream() );
		String lStderr = join( consumeInputStream( p.getErrorStream() ) );
		
		if( !lStderr.isEmpty() )
		{
			printTrace( "Error when executing query: " + lStderr );
			throw new ValueNotFoundException(lStderr);
		}
		else
		{
			printTrace( "Output for query: " + join( lStdoutList ) );
		}

		return lStdoutList;

	}

	private static void printTrace(String pString)
	{
		LOGGER.log(Level.FINE, pString);
	}

	private static void printInfo(String pString)
	{
		LOGGER.info(pString);
	}

	private static List<String> consumeInputStream( InputStream pInputStream ) throws IOException
	{
		List<String> lStreamList = new ArrayList<String>();
		BufferedReader lOut = new BufferedReader(new InputStreamReader(pInputStream));
		String lLine = "";
		// Blank lines are dropped, so exists() counts only lines with text.
		while ((lLine = lOut.readLine()) != null)
		{
			if( !lLine.isEmpty() )
			{
				lStreamList.add( lLine );
			}
		}

		pInputStream.close();

		return lStreamList;
	}

	private static String extractKeyValue(List<String> pQueryOutput, String pValueName)
	{
		for (String lLine : pQueryOutput)
		{
			// The first line containing the value name is taken, even if that name appears inside
			// the key path line.
			if( !lLine.contains( pValueName ) )
			{
				continue;
			}
			// Takes the text after the last "REG_SZ" (6 characters long); on a line without it,
			// lastIndexOf gives -1 and the result starts at index 5.
			return lLine.substring(lLine.lastIndexOf("REG_SZ") + 6
					).trim();
		}
		return null;
	}

	private static String join( List<String> pList )
	{
		StringBuffer lStringBuffer = new StringBuffer();

		for( String lString : pList )
		{
			lStringBuffer.append( lString ).append( '\n' );
		}

		return lStringBuffer.toString();
	}

	private static class  InterruptScheduler extends TimerTask
	{
		Thread target = null;

		public InterruptScheduler( Thread pTarget )
		{
			this.target = pTarget;
		}

		@Override
		public void run()
		{
			target.interrupt();
		}
	}
}
