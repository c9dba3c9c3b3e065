/*
 * Lazily creates one shared EventBus, using double-checked locking on a volatile field so that
 * concurrent first callers all receive the same instance.
 */
package com.cyvitra.app.eventbus;

import org.greenrobot.eventbus.EventBus;

public class IntentEvent {
	static volatile EventBus intentEventBus;

	public static EventBus getIntentEventBus(){
        if(intentEventBus == null){
            synchronized (EventBus.class){
                if(intentEventBus == null){
                    intentEventBus = new EventBus();
                }
            }
        }
        
        return intentEventBus;
    }
}
