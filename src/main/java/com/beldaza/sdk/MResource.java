/*
 * Finds a resource id from its type and name inside the calling context's package, and returns 0
 * when no such resource exists.
 */
package com.beldaza.sdk;

import android.content.Context;

public class MResource {

    private static int getResID(Context context, String variableName, String className) {
        return context.getResources().getIdentifier(variableName, className, context.getPackageName());
    }

    /**
	 * 按資源類型和名稱查找資源id
	 */
	public static int getIdByName(Context context,String className, String variableName){
		return getResID(context,variableName,className);
	}
}
