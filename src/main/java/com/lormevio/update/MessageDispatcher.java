/*
 * Keeps an ordered list of MessageListener and hands each dispatched string to them in
 * registration order; duplicates are kept, and each copy is called.
 */
package com.lormevio.update;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher {
    private List<MessageListener> listeners=new ArrayList<>();

    public void addListener(MessageListener listener){
        listeners.add(listener);
    }

    /**
     * Removes only the first matching occurrence; a null listener is ignored.
     */
    public void removeListener(MessageListener listener){
        if(listener!=null){
            if(listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    public void dispatch(String message){
        for (MessageListener listener:listeners){
            listener.onMessage(message);
        }
    }
}
