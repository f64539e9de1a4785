/*
 * Bridges push messaging and a Unity game: registration and unregistration IDs are forwarded to
 * the Unity object "ECPNManager", and each incoming message becomes a status-bar notification.
 * onMessage reads the "price" extra. Payloads containing '@' go to createNotification, which opens
 * a URL when tapped. Any other payload, or one that fails to split, goes to generateNotification,
 * which brings the Unity activity to the front.
 */
package com.evrotec.gorilaobolaazul;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class GCMIntentService extends GCMBaseIntentService{
	private static final String TAG = "GCMIntentService";
    private static final String NOTIFICATION_TITLE = "Bola Azul";
	
    public GCMIntentService() {
        super();
    }    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);               
        // The Unity side receives the registration ID as the single string argument of the named
        // method.
        UnityPlayer.UnitySendMessage("ECPNManager","RegisterAndroidDevice",registrationId);        
    }    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        UnityPlayer.UnitySendMessage("ECPNManager","UnregisterDevice",registrationId);        
    }    
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        String message = intent.getExtras().getString("price");
        // Payloads of the form "text@url@id" open a link; plain text opens the game
        if(message.indexOf('@')==-1)
        {
        	generateNotification(context, message);
        }
        else
        {
        	try {
        		createNotification(context,message);
        	} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
        		// Not of the form text@url@id: plain text
        		generateNotification(context, message);
        	}
        }
        
    }    
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }
    /**
     * The posted Runnable reads this static field when it runs, not the parameter m.
     */
    public static String message = "";
    /**
     * Created during construction, so it is bound to the Looper of the thread that builds the
     * service, and posted work runs on that thread.
     */
    private Handler handler = new Handler();
    @SuppressWarnings("deprecation")
	private void generateNotification(Context context, String m) {
    	Log.i(TAG, "IPMANURLold");
    	message = m;
    	handler.post (new Runnable () {
    		public void run () {
    			Context c = GCMIntentService.this;
    			int icon = getResources().getIdentifier("ic_launcher", "drawable", c.getPackageName());
    		    long when = System.currentTimeMillis();
    		    NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    		    Notification n = new Notification(icon, message, when);
    		    Intent notificationIntent = new Intent(GCMIntentService.this, UnityPlayerActivity.class);	
    		    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);   
    		    // Request code 0 and the fixed notify id 0 below mean each plain-text notification
    		    // replaces the previous one.
    		    PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);
    		    
    		    n.setLatestEventInfo(c, NOTIFICATION_TITLE, message, contentIntent);
    		    n.flags |= Notification.FLAG_AUTO_CANCEL;
    		    nm.notify(0, n);
    		}
    	});
    }    
    private void createNotification(Context context, String m) {
    	Log.i(TAG, "IPMANURLnew");
        
        // The payload is split once per field. Extra '@' segments beyond the third are ignored.
        String mensaje =m.split("@")[0];
        String url = m.split("@")[1];
        // The third field must be a decimal int, or parseInt throws NumberFormatException back to
        // onMessage.
        int notificationId = Integer.parseInt(m.split("@")[2]);
        
        int icon = this.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        Notification.Builder mBuilder = new Notification.Builder(this).setAutoCancel(true).setSmallIcon(icon).setContentTitle(NOTIFICATION_TITLE).setContentText(mensaje);        
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);        
        // ACTION_VIEW with the parsed URI lets whichever installed app handles that scheme open
        // it.
        Intent resultIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        PendingIntent resultPendingIntent= PendingIntent.getActivity(this, 0, resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        mBuilder.setContentIntent(resultPendingIntent);
        
        // Notifications are keyed by tag and id. Using the current time as the tag keeps messages
        // with the same id from replacing each other.
        mNotificationManager.notify(String.valueOf(System.currentTimeMillis()), notificationId, mBuilder.build());
    }
}
