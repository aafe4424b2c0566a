/*
 * Builds an explicit Intent from the given Context to the given ActivityMeta subclass, and keeps
 * both the Intent and the Context.
 */
package org.mivaro.and.essentials.util;

import android.content.Context;
import android.content.Intent;

import org.mivaro.and.essentials.annotations.ActivityMeta;

public class Transition {
	
	private Context context;
	private Intent intent;
	
	public Transition(Class<? extends ActivityMeta> aClass, Context context) {
		this.intent = new Intent(context, aClass);
		this.context = context;
		
	}
}
