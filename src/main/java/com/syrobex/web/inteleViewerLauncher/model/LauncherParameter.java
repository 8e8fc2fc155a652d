/*
 * Holds one launcher parameter as a type paired with its raw string value, either of which may be
 * null. Equality and hashing cover both fields, so instances can serve as set members or map keys.
 */
package com.syrobex.web.inteleViewerLauncher.model;

import java.io.Serializable;

public final class LauncherParameter implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public static final String MULTIPLE_SERIES_SEPARATOR = "%%";
	public static final String PARAMETER_VALUE_SEPARATOR = "=";
	private LauncherParameterType mType;
	private String mValue;
	
	public LauncherParameter( LauncherParameterType pType, String value )
	{
		mType = pType;
		mValue = value;
	}

	public LauncherParameterType getType()
	{
		return mType;
	}
	
	public String getValue()
	{
		return mValue;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( mType == null ) ? 0 : mType.hashCode() );
		result = prime * result + ( ( mValue == null ) ? 0 : mValue.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object pObj )
	{
		if ( this == pObj )
			return true;
		if ( pObj == null )
			return false;
		if ( getClass() != pObj.getClass() )
			return false;
		LauncherParameter lOther = (LauncherParameter) pObj;
		// Types are enum constants, so identity comparison suffices; values compare by content,
		// and two nulls count as equal.
		if ( mType != lOther.mType )
			return false;
		if ( mValue == null )
		{
			if ( lOther.mValue != null )
				return false;
		}
		else if ( !mValue.equals( lOther.mValue ) )
			return false;
		return true;
	}
}
