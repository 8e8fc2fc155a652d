package com.syrobex.web.inteleViewerLauncher;

/**
 * Thrown when the launcher runs on an operating system the viewer does not support.
 */
public class SystemNotSupportedException extends Exception
{
	/**
	 * The message names the os.name value that was rejected.
	 */
	public SystemNotSupportedException(String pString)
	{
		super(pString);
	}
}
