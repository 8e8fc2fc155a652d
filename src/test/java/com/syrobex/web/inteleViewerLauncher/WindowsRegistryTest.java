/*
 * Checks lookups against the registry file written by LauncherTest.writeRegistry, which here holds
 * one key with no values. A key that is present makes exists return true, while an absent key or
 * value throws ValueNotFoundException instead of returning false or null.
 */
package com.syrobex.web.inteleViewerLauncher;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.syrobex.web.inteleViewerLauncher.WindowsRegistry.ValueNotFoundException;
import com.syrobex.web.inteleViewerLauncher.WindowsRegistry.WindowsRegistryRootKey;

public class WindowsRegistryTest
{
	private static final String IV_REGISTRY_PATH = "SOFTWARE\\Syrobex Medical Systems\\InteleViewer";

	@Test
	public void existsForAKeyThatIsThereAndAbsenceThrows() throws Exception
	{
		LauncherTest.writeRegistry( "[HKEY_LOCAL_MACHINE\\" + IV_REGISTRY_PATH + "]\n" );

		assertTrue( WindowsRegistry.exists( WindowsRegistryRootKey.HKEY_LOCAL_MACHINE, IV_REGISTRY_PATH ) );
		try
		{
			WindowsRegistry.exists( WindowsRegistryRootKey.HKEY_CURRENT_USER, IV_REGISTRY_PATH );
			// Reached only if no exception was thrown, which fails the test.
			throw new AssertionError( "a missing key was found" );
		}
		catch ( ValueNotFoundException lExpected )
		{
		}
		try
		{
			WindowsRegistry.get( WindowsRegistryRootKey.HKEY_LOCAL_MACHINE, IV_REGISTRY_PATH, "CViewer Path" );
			throw new AssertionError( "a missing value was found" );
		}
		catch ( ValueNotFoundException lExpected )
		{
		}
	}
}
