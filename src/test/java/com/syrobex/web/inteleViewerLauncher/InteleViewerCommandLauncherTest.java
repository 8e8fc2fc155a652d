/*
 * Checks how the command line built for the viewer tracks its length as parameters are added and
 * removed, and which calls it rejects. Each test builds a fresh launcher from a name and an
 * argument array whose first element is the application.
 */
package com.syrobex.web.inteleViewerLauncher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InteleViewerCommandLauncherTest
{
	@Test
	public void lengthFollowsAppendAndRemove()
	{
		InteleViewerCommandLauncher lLauncher = new InteleViewerCommandLauncher( "InteleViewer", new String[] { "viewer", "-sid:S1" } );
		// Length counts the parts joined by single spaces: 6 for viewer, 1 space and 7 for -sid:S1
		// give 14.
		assertEquals( "viewer -sid:S1".length(), lLauncher.getCommandLineLength() );

		lLauncher.appendParameters( "a", "bc" );
		assertEquals( "viewer -sid:S1 a bc".length(), lLauncher.getCommandLineLength() );

		lLauncher.removeLastParameter();
		lLauncher.removeLastParameter();
		// Three removals take off bc, a and -sid:S1 in that order, leaving only viewer.
		lLauncher.removeLastParameter();
		assertEquals( "viewer".length(), lLauncher.getCommandLineLength() );
	}

	@Test( expected = IndexOutOfBoundsException.class )
	public void theApplicationItselfIsNotRemoved()
	{
		// The application is the only element left, so removing it throws.
		new InteleViewerCommandLauncher( "InteleViewer", new String[] { "viewer" } ).removeLastParameter();
	}

	@Test( expected = IllegalArgumentException.class )
	public void nullIsNotAppended()
	{
		new InteleViewerCommandLauncher( "InteleViewer", new String[] { "viewer" } ).appendParameter( null );
	}
}
