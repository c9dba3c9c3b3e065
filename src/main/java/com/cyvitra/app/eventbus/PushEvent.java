/*
 * Lazily creates a second shared EventBus, separate from IntentEvent's, but its double-checked
 * locking uses the same EventBus.class monitor.
 */
package com.cyvitra.app.eventbus;

import org.greenrobot.eventbus.EventBus;

public class PushEvent {

	static volatile EventBus pushEventBus;

	public static EventBus getPushEventBus(){
        if(pushEventBus == null){
            synchronized (EventBus.class){
                if(pushEventBus == null){
                    pushEventBus = new EventBus();
                }
            }
        }
        
        return pushEventBus;
    }
}
