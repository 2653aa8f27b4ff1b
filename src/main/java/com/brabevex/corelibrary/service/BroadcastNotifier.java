/*
 * Sends app broadcasts whose action is the path a caller put in its intent under BROADCAST_PATH,
 * with or without extras.
 */
package com.brabevex.corelibrary.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastNotifier {

    public static String BROADCAST_PATH = "com.brabevex.broadcast_path";

    public static void notifyAction(Context context, String action, Bundle messageBundle) {
        Intent messageIntent = new Intent(action);
        // Copies every entry of the bundle into the intent, so receivers read them as intent
        // extras.
        messageIntent.putExtras(messageBundle);
        context.sendBroadcast(messageIntent);
    }

    public static void notifyAction(Context context, String action) {
        Intent messageIntent = new Intent(action);
        context.sendBroadcast(messageIntent);
    }

}
