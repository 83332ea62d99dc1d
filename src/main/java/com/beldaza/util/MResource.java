/*
 * Looks up resource ids by type and name in the context's package; getIdByName swaps its arguments
 * into getResID's order, and an unknown name yields 0.
 */
package com.beldaza.util;

import android.content.Context;

public class MResource 
{
	
	private static int getResID(Context ctx, String resourceName,String resourceType)
	{
		
		int id = ctx.getResources().getIdentifier(resourceName, resourceType,ctx.getPackageName());
		return id;
	}
	
	public static int getIdByName(Context ctx, String className, String resourceName)
	{
		int id = getResID(ctx, resourceName, className);

		return id;
	}


}
