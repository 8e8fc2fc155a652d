/*
 * Lists the launcher parameters, each tied to a short parameter name. A name resolves back to its
 * constant through a name-keyed map that is built on the first lookup.
 */
package com.syrobex.web.inteleViewerLauncher.model;

import java.util.HashMap;
import java.util.Map;

public enum LauncherParameterType
{
	ACCESSION_NUMBER( "accessionNum" ), 
	PATIENT_ID( "patientId" ), 
	STUDY_INS_UIDS( "studies" ), 
	SERIES_INS_UIDS( "series" ), 
	WEB_SESSION_ID( "sessionId" ),
	WEB_SESSION_HOST( "sessionHost" ),
	AUGMENTED_SERIES_INS_UIDS( "augmentedSeries" ),
	VIEWER_SESSION_ID( "sid" ), 
	USER_NAME( "user" ), 
	PASSWORD( "password" ),
	BASE_URL( "baseURL" ),
	VIEWER_UPGRADE_URL( "upgradeURL" ),
	PROXY_URL( "proxy" ),
	SEARCH_FIELD1( "searchField1" ),
	SEARCH_FIELD2( "searchField2" ),
	USE_CUSTOM_PROTOCOL( "launchIvUsingCustomProtocol" ),
	LAUNCH_VIEWER_ONLY( "launchIvOnly" );
	
	private String mParameterName;
	/**
	 * Filled lazily on first lookup; the fill is synchronised, so concurrent first calls see the
	 * whole map.
	 */
	private static Map<String, LauncherParameterType> mParamTypeByName = new HashMap<String, LauncherParameterType>();
	
	private LauncherParameterType( String pName )
	{
		this.mParameterName = pName;
	}
	
	private static synchronized void ensureValuesByNameMap()
	{
		// The empty check makes the fill run once; later calls return without rebuilding.
		if ( mParamTypeByName.isEmpty() )
		{
			for ( LauncherParameterType lParamType : LauncherParameterType.values() )
			{
				mParamTypeByName.put( lParamType.getParameterName(), lParamType );
			}
		}
	}
	
	public String getParameterName()
	{
		return mParameterName;
	}
	
	public static LauncherParameterType getParameterType( String pParamName )
	{
		ensureValuesByNameMap();
		// Matching is exact and case-sensitive, e.g. "patientId" gives PATIENT_ID, while
		// "patientid" or any unlisted name gives null.
		return mParamTypeByName.get( pParamName );
	}
}
