/*
 * Package-private callback receiving a view, a chat message and a content action.
 */
package com.aldador.aldadorMap;

import android.view.View;

interface ViewActionListener
{
    public void onViewAction(View view, ChatMsg msg, ContentAction ca);
}
