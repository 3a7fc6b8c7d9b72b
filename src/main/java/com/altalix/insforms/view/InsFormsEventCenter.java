/*
 * Routes table events, sent as broadcasts, to listeners keyed by event source. onReceive rebuilds
 * a BeanEvent from the intent extras name, source and param. It then hands the event to the
 * listener registered under that source, if any. The listener map is static, so registrations made
 * through any instance are shared by all of them.
 */
package com.altalix.insforms.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class InsFormsEventCenter extends BroadcastReceiver {

    public static final String ACTION = "com.altalix.insforms.view.event";
    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("name");
        String source = intent.getStringExtra("source");
        String param = intent.getStringExtra("param");


        BeanEvent event = new BeanEvent();
        event.setName(name);
        event.setParam(param);
        event.setSource(source);
        //触发消息
        trigerEvent(event);
    }

    private static InsFormsEventCenter gCenter ;

    public InsFormsEventCenter(){
        // Each new instance replaces the shared one returned by getInstance, so the most recently
        // constructed receiver becomes the singleton.
        gCenter = this;
    }

    public static InsFormsEventCenter getInstance()
    {
        if( gCenter == null )
            gCenter = new InsFormsEventCenter();
        return gCenter;
    }

    private void trigerEvent(BeanEvent event) {
        if( event != null )
        {
            // Lookup is by source only; the event name does not pick a listener, and an event
            // whose source has no listener is dropped.
            InsEventListener listener = mListeners.get( event.getSource() );
            if( listener != null )
            {
                listener.on(event);
            }
        }
    }

    static HashMap<String, InsEventListener> mListeners = new HashMap<String,InsEventListener>();


    public void regist( String key,InsEventListener listener )
    {
        if( mListeners != null && key != null  )
        {
            // Registering again under the same key replaces the earlier listener; a null key is
            // ignored.
            mListeners.put(key, listener);
        }
    }

    public void unRegist( String key )
    {
        if( mListeners != null && key != null  )
        {
            mListeners.remove(key);
        }
    }


    public static interface InsEventListener
    {
        public void on( BeanEvent event );
    }

}
