package com.syrobex.web.inteleViewerLauncher;

/**
 * Thrown when the viewer cannot be found on this machine, or its installation is incomplete.
 */
public class ViewerNotInstalledException extends Exception
{
	public ViewerNotInstalledException(String pString)
	{
		super(pString);
	}

	public ViewerNotInstalledException(String pString, Throwable pThrowable)
	{
		super(pString, pThrowable);
	}

	/**
	 * Wraps the registry failure; the message becomes the cause's toString().
	 */
	public ViewerNotInstalledException(Throwable pThrowable)
	{
		super(pThrowable);
	}
}
