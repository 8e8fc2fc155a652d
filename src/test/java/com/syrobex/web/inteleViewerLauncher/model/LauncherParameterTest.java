/*
 * Checks that parameters are equal when both type and value match and unequal when either differs,
 * and that equal parameters share a hash code.
 */
package com.syrobex.web.inteleViewerLauncher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class LauncherParameterTest
{
	@Test
	public void equalByTypeAndValue()
	{
		LauncherParameter lParameter = new LauncherParameter( LauncherParameterType.USER_NAME, "bob" );
		LauncherParameter lSame = new LauncherParameter( LauncherParameterType.USER_NAME, "bob" );

		assertEquals( lParameter, lSame );
		assertEquals( lParameter.hashCode(), lSame.hashCode() );
		// Same type with a different value; the next line tests a different type with the same
		// value.
		assertNotEquals( lParameter, new LauncherParameter( LauncherParameterType.USER_NAME, "alice" ) );
		assertNotEquals( lParameter, new LauncherParameter( LauncherParameterType.PASSWORD, "bob" ) );
	}
}
